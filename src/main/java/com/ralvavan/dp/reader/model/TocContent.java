/*
 * A node in a table of contents tree that holds its text fields, its locations, a file path and
 * child nodes. findById and collectById walk the tree depth-first: the first returns the first
 * node whose id matches, and the second gathers every matching node. File paths are resolved
 * against the base path given at construction.
 */
package com.ralvavan.dp.reader.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.Location2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TocContent {

    private String title;
    private String subtitle;
    private String description;
    private String id;
    private List<Location2> locations;
    private Location2 location;
    private String filePath;

    private List<TocContent> children = new ArrayList<TocContent>();

    private String basePath;

    /**
     * basePath is fixed here and is put in front of every file path passed to setFilePath.
     */
    public TocContent(String path) {

        this.basePath = path;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * A null or empty path is ignored and any earlier value is kept. For example, basePath
     * "/data/book" with "toc/1.html" gives "/data/book/toc/1.html".
     */
    public void setFilePath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            this.filePath = basePath + File.separator + filePath;
        }
    }

    public void setLocation(Location2 location) {
        this.location = location;
    }

    public List<Location2> getLocations() {
        return locations;
    }

    public void setLocations(List<Location2> locations) {
        this.locations = locations;
    }

    public void addChild(TocContent child) {
        children.add(child);
    }

    /**
     * Checks this node first and then each child in order, recursively, and stops at the first
     * match. A node without an id is skipped, but its children are still searched. Returns null
     * when nothing matches.
     */
    public TocContent findById(@NonNull String id) {
        TocContent matchtoc = null;

        if (this.getId() != null && this.getId().equals(id)) {
            matchtoc = this;
        } else {
            if (this.getChildren() != null && !this.getChildren().isEmpty()) {
                for (TocContent t : this.getChildren()) {
                    matchtoc = t.findById(id);
                    if (matchtoc != null) {
                        break;
                    }
                }
            }
        }

        return matchtoc;
    }

    /**
     * Unlike findById, this does not stop at a match. It appends this node and every matching
     * descendant to the caller's list in pre-order.
     */
    public void collectById(@NonNull String id, @NonNull List<TocContent> collect) {

        if (this.getId() != null && this.getId().equals(id)) {
            collect.add(this);
        }

        if (this.getChildren() != null && !this.getChildren().isEmpty()) {
            for (TocContent t : this.getChildren()) {
                t.collectById(id, collect);
            }
        }

    }

    public List<TocContent> getChildren() {
        return children;
    }


    @Override
    public String toString() {
        StringBuilder childTitle = new StringBuilder();
        for (TocContent c : this.children) {
            childTitle.append("\n" + c.toString());
        }
        return "TocContent [title=" + title + ", _childs=\n" + childTitle + "]";
    }


    /**
     * Follows the first child at each level down to a node with no children and returns that
     * node's location. The locations of the nodes above it are not used.
     */
    public Location2 getFirstLocation() {
        return children != null && children.size() == 0 ? location : children.get(0).getFirstLocation();
    }

    public Location2 getLocation() {
        return location;
    }

    /**
     * A node is empty only when every text field and filePath is empty, when it has no location or
     * a location of type -1, and when it has no children.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(description) && TextUtils.isEmpty(filePath) && (location == null || location.getType() == -1) && children.size() == 0;
    }
}
