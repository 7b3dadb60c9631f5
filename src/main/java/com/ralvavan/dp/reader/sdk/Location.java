/*
 * Models positions in reader content as a closed family of nested subclasses, each tagged with a
 * type number and an optional identifier. The private constructor means only the nested classes
 * can extend Location, and their package-private constructors keep creation inside this package.
 * Each subclass compares and hashes only its own key, so identifier and type play no part in
 * equality, while withIdentifier yields a copy that differs only in its identifier.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A location in the reader content, made of an optional identifier and a type.
 */
public abstract class Location implements Cloneable {

    @Nullable
    protected String identifier;
    /**
     * Set by each subclass: 0 page position, 1 anchor, 2 scene, 3 element, 4 article.
     */
    protected int type;

    private Location(@Nullable String identifier, int type) {
        this.identifier = identifier;
        this.type = type;
    }

    /**
     * Package-private, so only code in this package can relabel a location.
     */
    Location withIdentifier(String identifier) {
        try {
            // Object.clone makes a shallow field-by-field copy of the runtime subclass, so the
            // copy keeps its type and key fields and the receiver stays unchanged.
            Location clone = (Location) super.clone();
            clone.identifier = identifier;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new java.lang.RuntimeException("CloneNotSupportedException shouldn't happen, Location implements Clonable.");
        }
    }

    public int getType() {
        return type;
    }

    @Nullable
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    /**
     * Location corresponding to an anchor.
     */
    public static class AnchorLocation extends Location {

        protected String anchorId;

        /**
         * Type 1. The anchor id is the equality key and must be non-null, since hashCode calls its
         * hashCode.
         */
        AnchorLocation(@Nullable String identifier, @NonNull String anchorId) {
            super(identifier, 1);
            this.anchorId = anchorId;
        }

        /**
         * The anchor identifier of an AnchorLocation.
         */
        @NonNull
        public String getAnchorId() {
            return anchorId;
        }

        @Override
        public String toString() {
            return "AnchorLocation(" + anchorId + ")";
        }

        @Override
        public boolean equals(Object obj) {
            // Anything that is not an AnchorLocation, including null, is unequal; matching anchor
            // ids are equal even when their identifiers differ.
            if (null == obj || !(obj instanceof AnchorLocation)) return false;

            AnchorLocation otherLocation = (AnchorLocation) obj;

            return getAnchorId().equals(otherLocation.getAnchorId());
        }

        @Override
        public int hashCode() {
            // Adds a per-class constant to the key's hash, in step with equals, which looks only
            // at the anchor id.
            return 31 + anchorId.hashCode();
        }
    }

    /**
     * Location corresponding to an element.
     */
    public static class ElementLocation extends Location {

        protected String elementId;

        ElementLocation(@Nullable String identifier, @NonNull String elementId) {
            super(identifier, 3);
            this.elementId = elementId;
        }

        @NonNull
        public String getElementId() {
            return elementId;
        }

        @Override
        public String toString() {
            return "ElementLocation(" + elementId + ")";
        }

        @Override
        public boolean equals(Object obj) {
            // Same rule as AnchorLocation: only elementId decides equality.
            if (null == obj || !(obj instanceof ElementLocation)) return false;

            ElementLocation otherLocation = (ElementLocation) obj;

            return getElementId().equals(otherLocation.getElementId());
        }

        @Override
        public int hashCode() {
            return 93 + elementId.hashCode();
        }
    }

    /**
     * Location corresponding to a scene.
     */
    public static class SceneLocation extends Location {

        protected String sceneId;

        SceneLocation(@Nullable String identifier, @NonNull String sceneId) {
            super(identifier, 2);
            this.sceneId = sceneId;
        }

        @NonNull
        public String getSceneId() {
            return sceneId;
        }

        @Override
        public String toString() {
            return "SceneLocation(" + sceneId + ")";
        }

        @Override
        public boolean equals(Object obj) {
            // Only sceneId decides equality; the identifier is ignored.
            if (null == obj || !(obj instanceof SceneLocation)) return false;

            SceneLocation otherLocation = (SceneLocation) obj;

            return getSceneId().equals(otherLocation.getSceneId());
        }

        @Override
        public int hashCode() {
            return 62 + sceneId.hashCode();
        }
    }

    /**
     * Location corresponding to an article.
     */
    public static class ArticleLocation extends Location {

        protected String articleId;

        ArticleLocation(@Nullable String identifier, @NonNull String articleId) {
            super(identifier, 4);
            this.articleId = articleId;
        }

        @NonNull
        public String getArticleId() {
            return articleId;
        }

        @Override
        public String toString() {
            return "ArticleLocation(" + articleId + ")";
        }

        @Override
        public boolean equals(Object obj) {
            // Only articleId decides; a SceneLocation holding the same string is still unequal
            // because of the instanceof check.
            if (null == obj || !(obj instanceof ArticleLocation)) return false;

            ArticleLocation otherLocation = (ArticleLocation) obj;

            return getArticleId().equals(otherLocation.getArticleId());
        }

        @Override
        public int hashCode() {
            return 124 + articleId.hashCode();
        }
    }


    /**
     * Location corresponding to a page/part/offset position.
     */
    public static class PagePositionLocation2 extends Location {

        protected int page;
        protected int part;
        protected int offset;

        PagePositionLocation2(@Nullable String identifier, int page, int part, int offset) {
            // Type 0. Unlike the other subclasses, the key is three ints, so no null key can reach
            // equals or hashCode.
            super(identifier, 0);
            this.page = page;
            this.part = part;
            this.offset = offset;
        }

        public int getPage() {
            return page;
        }

        public int getPart() {
            return part;
        }

        public int getOffset() {
            return offset;
        }

        @Override
        public String toString() {
            return "PagePositionLocation(" + page + ", " + part + ", " + offset + ")";
        }

        @Override
        public boolean equals(Object obj) {
            if ((null == obj) || !(obj instanceof PagePositionLocation2)) return false;

            PagePositionLocation2 pagePositionLocation = (PagePositionLocation2) obj;

            // All three numbers must match; the identifier is ignored, as in the other subclasses.
            return ((getPage() == pagePositionLocation.getPage()) &&
                    (getPart() == pagePositionLocation.getPart()) &&
                    (getOffset() == pagePositionLocation.getOffset()));
        }

        @Override
        public int hashCode() {
            // Folds page, part and offset as a polynomial in 31. For page 1, part 2, offset 3 it
            // gives 31 * (31 + 2) + 3 = 1026.
            return 31 * (31 * page + part) + offset;
        }
    }
}
