/*
 * Holds one camera state, made of latitude, longitude, zoom level and map type, as a Serializable
 * value. The full-screen activities pass it as an intent extra. There are no setters, so only the
 * four-argument constructor fills the fields. The no-argument constructor leaves zero coordinates,
 * zero zoom and a null map type.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import java.io.Serializable;

import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription.MapType;

public class MapCameraPosition implements Serializable {

    private double latitude;
    private double longitude;
    private float zoomLevel;
    /**
     * Despite its name, this field holds the MapType given as currentMapType, not a layout
     * description.
     */
    private MapType description;

    public MapCameraPosition() {

    }

    public MapCameraPosition(final double latitude, final double longitude, final float zoomLevel, final MapType currentMapType) {

        this.latitude = latitude;
        this.longitude = longitude;
        this.zoomLevel = zoomLevel;
        description = currentMapType;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {

        return latitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {

        return longitude;
    }

    /**
     * @return the zoomLevel
     */
    public float getZoomLevel() {

        return zoomLevel;
    }

    /**
     * @return the description
     */
    public MapType getDescription() {

        return description;
    }

}
