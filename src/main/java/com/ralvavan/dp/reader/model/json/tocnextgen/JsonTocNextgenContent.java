/*
 * Plain bean for one table-of-contents node: descriptive strings, a default location, a list of
 * locations, and child nodes in content, which makes the type a recursive tree. Getters and
 * setters hold no logic, and equality rests on toc_id alone.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.List;
import java.util.Objects;

public class JsonTocNextgenContent {
    private List<JsonLocation> locations;
    /**
     * Field keeps its snake-case name, while getTocId and setTocId expose it under a camel-case
     * name.
     */
    private String toc_id;
    private String preview;
    private JsonLocation default_location;
    private String author;
    private String title;
    private String subTitle;
    /**
     * Child nodes of the same type; nothing here initialises the list, so it stays null until set.
     */
    private List<JsonTocNextgenContent> content;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public JsonLocation getDefault_location() {
        return default_location;
    }

    public void setDefault_location(JsonLocation default_location) {
        this.default_location = default_location;
    }

    public String getTocId() {
        return toc_id;
    }

    public void setTocId(String toc_id) {
        this.toc_id = toc_id;
    }

    public List<JsonLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<JsonLocation> locations) {
        this.locations = locations;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<JsonTocNextgenContent> getContent() {
        return content;
    }

    public void setContent(List<JsonTocNextgenContent> content) {
        this.content = content;
    }

    /**
     * Two nodes are equal whenever their toc_id values match, even if titles, locations or
     * children differ; two nodes whose toc_id is null are also equal, since Objects.equals treats
     * two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JsonTocNextgenContent that = (JsonTocNextgenContent) o;
        return Objects.equals(toc_id, that.toc_id);
    }

    /**
     * Hashes only toc_id to stay consistent with equals; changing toc_id after a node is put in a
     * hash set or map would leave it under the old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(toc_id);
    }
}
