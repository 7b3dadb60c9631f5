package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.LayoutModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable snapshot of the reader state.
 */
public class ReaderState implements Serializable {

    private String name;

    /**
     * A second put with the same id replaces the earlier element state.
     */
    private HashMap<String, LayoutModel> elements = new HashMap<String, LayoutModel>(); // element states by id

    private String[] pageIds = null;

    /**
     * The id of the reader whose table of contents is shown (the key of its toc).
     */
    private String tocKey;

    /**
     * -1 means setTimestamp has never been called.
     */
    private long timestamp = -1; // timestamp at which the state has been saved

    public ReaderState() {
    }

    public String getName() {
        return name;
    }

    /**
     * Defines the name of this state.
     *
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, LayoutModel> getElements() {
        // Returns the live map, so changes made through it change this state.
        return this.elements;
    }

    /**
     * Adds an element state to the map of this state. Null states are ignored.
     *
     * @param id    the id of the element
     * @param state the state of the element
     */
    public void putElement(String id, LayoutModel state) {
        // Null states are dropped, so the map never holds a null value.
        if (state != null) {
            this.elements.put(id, state);
        }
    }

    public void setPageIds(String[] pageIds) {
        // The array is kept as given, so later changes to it show through here.
        this.pageIds = pageIds;
    }

    public String[] getPageIds() {
        return pageIds;
    }

    public void setTocKey(String tocKey) {
        this.tocKey = tocKey;
    }

    public String getTocKey() {
        return tocKey;
    }

    /**
     * Defines the instant when this State has been saved.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
