package com.amazon.geo.maps;

import android.app.Activity;

/*
 * Stand-in for Amazon Maps (com.amazon.geo.maps, the Amazon devices map SDK, not served): called
 * members only, written from the reader's map element. It keeps the map state (centre, zoom,
 * satellite flag, overlays) and draws no tiles.
 */
public abstract class MapActivity extends Activity {

    /** Whether the screen shows route information (a term of the map service). */
    protected abstract boolean isRouteDisplayed();
}
