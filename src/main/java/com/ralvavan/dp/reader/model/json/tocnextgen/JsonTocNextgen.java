package com.ralvavan.dp.reader.model.json.tocnextgen;

/**
 * Root of the JSON table of contents file ("toc.json").
 */
public class JsonTocNextgen {
    private JsonTocNextgenNavigation navigations;

    public JsonTocNextgenNavigation getNavigations() {
        return navigations;
    }
}
