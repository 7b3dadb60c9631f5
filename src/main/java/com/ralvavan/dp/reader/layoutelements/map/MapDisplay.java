package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription.MapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.PinColor;

/**
 * Common contract for a map backend. The hosting activity is expected to forward its lifecycle
 * callbacks, starting with onCreate.
 */
public interface MapDisplay {

    /**
     * Init the implementation
     * 
     * @param activity
     */
    public void init(Context activity);

    /**
     * Apply the type of the map
     * 
     * @param type
     */
    public void applyDescription(MapType type);

    /**
     * Displays the Zoom Controls & the Compass, yes or no ?
     * 
     * @param zoomControl
     * @param compass
     */
    public void setControlsVisible(boolean zoomControl, boolean compass);

    /**
     * Enables the gestures ?
     * 
     * @param scroll
     * @param rotate
     * @param zoom
     */
    public void setGestureOptions(boolean scroll, boolean rotate, boolean zoom);

    /**
     * Apply the UI flags
     * 
     * @param scroll
     * @param zoom
     * @param tilt
     * @param rotate
     */
    public void setUiFlags(boolean scroll, boolean zoom, boolean tilt, boolean rotate);

    /**
     * Animate camera to the given location
     * 
     * @param latitude
     * @param longitude
     * @param zoom
     */
    public void animateCameraTo(double latitude, double longitude, float zoom);

    /**
     * Add a new pin on the map
     * 
     * @param latitude
     * @param longitude
     * @param title
     * @param content
     * @param pinColor
     */
    public void addPin(double latitude, double longitude, String title, String content, PinColor pinColor);

    /**
     * Reset the map view
     */
    public void reset();

    /**
     * Takes the same latitude, longitude and zoom triple that animateCameraTo takes and
     * MapCameraPosition stores.
     */
    public void centerOn(double latitude, double longitude, float zoom);

    /**
     * @return the ready
     */
    public boolean isReady();

    /**
     * @return the mapView
     */
    public View getView();

    /**
     * @return the cameraPosition
     */
    public MapCameraPosition getCameraPosition();

    /**
     * LifeCycle
     * 
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState);

    /**
     * Call these from the hosting activity's matching callbacks.
     */
    public void onDestroy();

    public void onPause();

    public void onResume();

    /**
     * These listeners carry camera and user-location changes from the map back to the caller.
     */
    public void setOnCameraChangeListener(MapOnCameraChangeListener listener);

    public void setOnMyLocationChangeListener(MapOnMyLocationChangeListener listener);

}
