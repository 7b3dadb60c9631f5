package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.List;

/**
 * One table of contents of the JSON toc: the type of its reader and its entries.
 */
public class JsonTocNextgenData {
    private String reader_type;
    private List<JsonTocNextgenContent> content;

    public String getReader_type() {
        return reader_type;
    }

    public List<JsonTocNextgenContent> getContent() {
        return content;
    }
}
