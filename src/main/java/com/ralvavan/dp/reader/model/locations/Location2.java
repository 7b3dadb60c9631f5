/*
 * Base model for a document location: an integer type code plus an optional base text. Subclasses
 * keep their own location text behind setLocationText and getLocationText. The static parse,
 * fromType and fromName factories build an empty instance of the matching subclass, which the
 * caller then fills through setLocationText. equals and hashCode combine the type, the subclass's
 * location text and the base text.
 */
package com.ralvavan.dp.reader.model.locations;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents a document location.
 */
public class Location2 implements Serializable {

    private int type;
    private String text;

    protected Location2(int type) {
        this(type, null);
    }

    protected Location2(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Numeric input such as "3" goes to fromType and yields an ElementLocation. Any other string,
     * such as "anchor", fails parseInt and falls back to name lookup in fromName.
     */
    public static Location2 parse(String location) {
        try {
            int locationCode = Integer.parseInt(location);
            return fromType(locationCode);
        } catch (NumberFormatException e) {
            return fromName(location);
        }
    }

    /**
     * Codes other than 0 to 4, -1 and -2 give a plain Location2 that carries that code, and its
     * setLocationText ignores its argument.
     */
    public static Location2 fromType(int type) {
        switch (type) {
            case 0:
                return new PagePositionLocation();
            case 1:
                return new AnchorLocation();
            case 2:
                return new SceneLocation();
            case 3:
                return new ElementLocation();
            case 4:
                return new ArticleLocation();
            case -1:
                return new NoLocation();
            case -2:
                return new UnknownLocation();
            default:
                return new Location2(type);
        }
    }

    /**
     * Matching ignores case through toUpperCase. Both "NONE" and "POSITION" give a
     * PagePositionLocation, and an unrecognised name returns null instead of throwing.
     */
    public static Location2 fromName(String name) {
        switch (name.toUpperCase()) {
            case "NONE":
                return new PagePositionLocation();
            case "POSITION":
                return new PagePositionLocation();
            case "ANCHOR":
                return new AnchorLocation();
            case "SCENE":
                return new SceneLocation();
            case "ELEMENT":
                return new ElementLocation();
            case "ARTICLE":
                return new ArticleLocation();
            default:
                return null;
        }
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Does nothing in the base class; subclasses override it to store their own text.
     */
    public void setLocationText(String text2) {
    }

    /**
     * Base instances report an empty location text; subclasses may return null instead.
     */
    public String getLocationText() {
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an AnchorLocation and an ElementLocation never compare equal,
        // even with the same text.
        if (o == null || getClass() != o.getClass()) return false;

        Location2 location2 = (Location2) o;

        // Location text is read through the overridable getter, so each subclass's own field takes
        // part in the comparison.
        return type == location2.type &&
                (getLocationText() == null ?
                        location2.getLocationText() == null :
                        getLocationText().equals(location2.getLocationText())) &&
                (text == null ? location2.text == null : text.equals(location2.text));

    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal locations hash alike;
        // Arrays.hashCode accepts null elements.
        return Arrays.hashCode(new Object[]{type, getLocationText(), text});
    }
}
