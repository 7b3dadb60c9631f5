package com.amazon.geo.maps;

/*
 * Stand-in for Amazon Maps (com.amazon.geo.maps, the Amazon devices map SDK, not served): called
 * members only, written from the reader's map element. It keeps the map state (centre, zoom,
 * satellite flag, overlays) and draws no tiles.
 */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
