package com.ralvavan.storekit.view.bannerview.generic;

/**
 * Banner scaling mode; getName() is parsed into an ImageOptions.ScaleType when images load.
 */
public enum ScaleType {

    FILL("fill"),
    FIT("fit");

    private final String _scaleTypeName;

    ScaleType(String scaleTypeName) {
        this._scaleTypeName = scaleTypeName;
    }

    public String getName() {
        return _scaleTypeName;
    }
}
