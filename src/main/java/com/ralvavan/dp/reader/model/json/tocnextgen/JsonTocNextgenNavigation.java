package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.Map;

/**
 * The tables of contents of the JSON toc, by reader name.
 */
public class JsonTocNextgenNavigation {
    private Map<String, JsonTocNextgenData> tocs;

    public JsonTocNextgenNavigation(Map<String, JsonTocNextgenData> tocs) {
        this.tocs = tocs;
    }

    public Map<String, JsonTocNextgenData> getTocs() {
        return tocs;
    }
}
