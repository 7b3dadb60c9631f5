package com.ralvavan.dp.reader.layoutelements.map;

/**
 * Told when the camera of a {@link MapDisplay} has moved, with the new position.
 */
public interface MapOnCameraChangeListener {
    void onCameraChange(MapCameraPosition position);
}
