/*
 * A Location2 with type code 1 whose location text is the anchor name. setLocationText and
 * setAnchorName write the same field, and getLocationText and getAnchorName read it, so the
 * factory's setLocationText call fills in the anchor name. Both constructors leave the base
 * Location2 text null.
 */
package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

public class AnchorLocation extends Location2 {

    private String anchorName;

    @Deprecated
    public AnchorLocation() {
        super(1);
    }

    @Deprecated
    public AnchorLocation(@NonNull String anchorName) {
        super(1);
        setAnchorName(anchorName);
    }

    @Override
    public void setLocationText(String locationText) {
        anchorName = locationText;
    }

    @Override
    public String getLocationText() {
        return anchorName;
    }

    /**
     * Gets the anchor name.
     */
    public String getAnchorName() {
        return anchorName;
    }

    /**
     * Sets the anchor name.
     */
    public void setAnchorName(String value) {
        anchorName = value;
    }

    @Override
    public String toString() {
        return "AnchorLocation [_anchorName=" + anchorName + "]";
    }
}
