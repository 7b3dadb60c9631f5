package com.ralvavan.dp.reader.sdk;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.util.List;

/**
 * Interface that allows getting and setting the current position on the reader.
 */
public interface PositionSource extends ReaderObservable {
    /**
     * Register listener that is notified when the location changes.
     * @param listener Listener.
     */
    public void addListener(@NonNull PositionListener listener);

    /**
     * Removes registered listener.
     * @param listener Listener.
     */
    public void removeListener(@NonNull PositionListener listener);

    /**
     * Current locations tracked by the engine.
     * @return Location list.
     */
    @NonNull
    List<Location> getLocations();

    /**
     * Current location tracked by the engine.
     * @return Location object.
     */
    @NonNull
    Location getLocation();

    /**
     * Navigates to the given location.
     * @param location Location object.
     * @param animated Whether or not the transition should be animated.
     */
    void setLocation(@NonNull Location location, boolean animated, Point direction);


    /**
     * Marked to run on the UI thread. It receives the full list of current locations and whether
     * the move was animated.
     */
    interface PositionListener {
        @UiThread
        void onLocationsChanged(@NonNull List<Location> locations, boolean animated);
    }

}
