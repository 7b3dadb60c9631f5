package com.ralvavan.dp.reader.model.json.tocnextgen;

/**
 * A location of the JSON table of contents: its type code (see Location2.fromType) and its text.
 */
public class JsonLocation {
    private int type;
    private String location;

    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }
}
