package com.amazon.geo.maps;

import android.graphics.Point;

/*
 * Stand-in for Amazon Maps (com.amazon.geo.maps, the Amazon devices map SDK, not served): called
 * members only, written from the reader's map element. It keeps the map state (centre, zoom,
 * satellite flag, overlays) and draws no tiles.
 */
public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Screen pixels of a point: the view centre is the map centre, and one degree spans
     * 256 * 2^zoom / 360 pixels (Mercator is not applied).
     */
    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        double pixelsPerDegree = 256 * Math.pow(2, mapView.getZoomLevel()) / 360.0;
        GeoPoint center = mapView.getMapCenter();
        out.x = (int) (mapView.getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree);
        out.y = (int) (mapView.getHeight() / 2 - (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree);
        return out;
    }
}
