package com.ralvavan.dp.reader.layoutelements.map;

import android.location.Location;

/**
 * Told when a {@link MapDisplay} gets a new fix of the user's location.
 */
public interface MapOnMyLocationChangeListener {
    void onMyLocationChange(Location location);
}
