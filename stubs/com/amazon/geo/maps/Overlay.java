package com.amazon.geo.maps;

/*
 * Stand-in for Amazon Maps (com.amazon.geo.maps, the Amazon devices map SDK, not served): called
 * members only, written from the reader's map element. It keeps the map state (centre, zoom,
 * satellite flag, overlays) and draws no tiles.
 */
public abstract class Overlay {

    /** A tap on the map at a point; true when the overlay handled it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
