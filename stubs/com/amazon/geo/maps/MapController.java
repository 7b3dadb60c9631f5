package com.amazon.geo.maps;

/*
 * Stand-in for Amazon Maps (com.amazon.geo.maps, the Amazon devices map SDK, not served): called
 * members only, written from the reader's map element. It keeps the map state (centre, zoom,
 * satellite flag, overlays) and draws no tiles.
 */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.setCenter(point);
    }

    /** Zoom levels run from 1 to 21. */
    public int setZoom(int zoomLevel) {
        mapView.setZoomLevel(Math.max(1, Math.min(21, zoomLevel)));
        return mapView.getZoomLevel();
    }
}
