/*
 * Describes an element that shows two lists of file-source pairs, left and right, each pair
 * holding a primary and a secondary source. It also keeps a title, a description and two flags.
 * Pairs are appended in call order through addLeftPair and addRightPair.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaPairLayoutElement extends LayoutElementDescription {

    /**
     * Backs isFullScreen and setFullScreen; starts false.
     */
    private boolean enabled4 = false;

    /**
     * Set by setShowLabels; starts false.
     */
    private boolean locked4 = false;

    /**
     * Title and description start empty rather than null.
     */
    private String title = "";

    private String description = "";

    /**
     * Pairs keep insertion order, and getLeftPairs and getRightPairs return these live lists.
     */
    private List<FileSourcePair> leftPairs = new ArrayList<>();

    private List<FileSourcePair> rightPairs = new ArrayList<>();

    public boolean isFullScreen() {
        return enabled4;
    }

    public void setFullScreen(boolean enabled4) {
        this.enabled4 = enabled4;
    }

    public void setShowLabels(boolean locked4) {
        this.locked4 = locked4;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<FileSourcePair> getLeftPairs() {
        return leftPairs;
    }

    public void addLeftPair(final FileSourcePair toAdd) {

        if (leftPairs != null) {
            leftPairs.add(toAdd);
        }
    }

    public List<FileSourcePair> getRightPairs() {
        return rightPairs;
    }

    public void addRightPair(final FileSourcePair fileSourcePair) {
        if (rightPairs != null) {
            rightPairs.add(fileSourcePair);
        }
    }

    /**
     * An inner class marked Serializable. It needs an enclosing element to be built, as in
     * element.new FileSourcePair(), and either source may be left null.
     */
    public class FileSourcePair implements Serializable{
        FileSource primarySource;
        FileSource secondarySource;

        public FileSource getPrimarySource() {
            return primarySource;
        }

        public FileSource getSecondarySource() {
            return secondarySource;
        }

        public void setPrimarySource(FileSource primarySource) {
            this.primarySource = primarySource;
        }

        public void setSecondarySource(FileSource secondarySource) {
            this.secondarySource = secondarySource;
        }
    }
}
