/*
 * Wraps the Google Maps Android view so the reader's MapDisplay calls work whether or not the
 * GoogleMap object exists yet. The map arrives asynchronously after init, so most operations are
 * wrapped in a MapCallback and passed to whenMapReady, which either runs the callback at once or
 * queues it in pendingActions; init's onMapReady stores the map and replays the queue in order.
 * Reads such as getMyLocation, isReady and getCameraPosition do not queue and return null or false
 * until the map is set. Pins use default markers tinted by hue and show their text in a
 * MarkerInfoView without the bubble.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.PinColor;
import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription.MapType;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class GoogleMapView extends MapView implements MapDisplay {

    /**
     * Null until onMapReady runs; whenMapReady and the direct reads branch on it.
     */
    private GoogleMap map;
    /**
     * Options of the most recent pin only.
     */
    private MarkerOptions markerOptions;
    /**
     * Last location returned by getMyLocation, possibly null.
     */
    private Location lastLocation;
    private MapCameraPosition cameraPosition;

    private List<MapCallback> pendingActions = new ArrayList<>();
    private boolean mapReady = false;

    /**
     * Deferred work that needs the GoogleMap; queued instances run on the map passed to
     * onMapReady.
     */
    private interface MapCallback {
        void onMapAvailable(GoogleMap googleMap);
    }

    /**
     * The initial camera target and zoom go in through GoogleMapOptions, so the map starts there
     * without a pending action; init must still be called to obtain the map object.
     */
    public GoogleMapView(Context context, double lat, double lng, int zoom) {
        super(context, new GoogleMapOptions().mapType(GoogleMap.MAP_TYPE_NORMAL)
                .camera(new CameraPosition.Builder().zoom(zoom).target(new LatLng(lat, lng)).build()));
    }

    // Runs the callback at once if the map is available, else queues it until the map is ready
    public void whenMapReady(MapCallback callback) {
        // Checking map and adding to the queue under the same lock that guards the drain in init
        // means a callback is either queued before the drain or sees the map, never lost between
        // the two; the callback runs while the lock is held.
        synchronized (pendingActions) {
            if (map == null) {
                pendingActions.add(callback);
            } else {
                callback.onMapAvailable(map);
            }
        }
    }

    @Override
    public MapView getView() {
        return this;
    }

    /**
     * Each MapType value maps to the matching GoogleMap constant; a value not listed reaches the
     * throw, and a null mapType fails in the switch itself.
     */
    int toMapTypeCode(MapType mapType) {
        switch (mapType) {
            case STANDARD:
                return GoogleMap.MAP_TYPE_NORMAL;
            case SATELLITE:
                return GoogleMap.MAP_TYPE_SATELLITE;
            case HYBRID:
                return GoogleMap.MAP_TYPE_HYBRID;
            case TERRAIN:
                return GoogleMap.MAP_TYPE_TERRAIN;
        }
        throw new RuntimeException("Unexpected type");
    }

    /**
     * MAP_TYPE_NONE is reported as STANDARD, so reading a NONE map and applying the result sets
     * MAP_TYPE_NORMAL; unknown codes throw.
     */
    MapType fromMapTypeCode(int code) {
        switch (code) {
            case GoogleMap.MAP_TYPE_NORMAL:
            case GoogleMap.MAP_TYPE_NONE:
                return MapType.STANDARD;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return MapType.SATELLITE;
            case GoogleMap.MAP_TYPE_HYBRID:
                return MapType.HYBRID;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return MapType.TERRAIN;
        }
        throw new RuntimeException("Unexpected type");
    }

    @Override
    public void applyDescription(final MapType mapType) {
        whenMapReady(new MapCallback() {
            @Override
            public void onMapAvailable(GoogleMap googleMap) {
                // Callbacks run in call order, so the type from the last applyDescription call
                // wins.
                googleMap.setMapType(toMapTypeCode(mapType));
            }
        });
    }

    @Override
    public void addPin(double lat, double lng, final String title, final String description,
            PinColor pinColor) {
        // The hue given to defaultMarker picks the colour: 0 for red, 270 for violet, 120 for
        // green.
        final MarkerOptions options = new MarkerOptions();
        if (pinColor == PinColor.RED) {
            options.position(new LatLng(lat, lng)).title(title).snippet(description).icon(BitmapDescriptorFactory.defaultMarker(0));
        } else if (pinColor == PinColor.VIOLET) {
            options.position(new LatLng(lat, lng)).title(title).snippet(description).icon(BitmapDescriptorFactory.defaultMarker(270));
        } else if (pinColor == PinColor.GREEN) {
            options.position(new LatLng(lat, lng)).title(title).snippet(description).icon(BitmapDescriptorFactory.defaultMarker(120));
        }
        markerOptions = options;
        whenMapReady(new MapCallback() {
            @Override
            public void onMapAvailable(GoogleMap googleMap) {
                googleMap.addMarker(options);

                // The adapter is set again with each pin, replacing the previous one with
                // identical behaviour.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Returning null here makes the map keep its default window frame and ask
                        // getInfoContents for the inside.
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // A fresh view is built each time a window opens; false keeps the plain
                        // white background without the bubble drawable.
                        MarkerInfoView infoView = new MarkerInfoView(getContext());
                        infoView.bind(marker.getTitle(), marker.getSnippet(), false);
                        return infoView;
                    }
                });
            }
        });
    }

    @Override
    public void setControlsVisible(final boolean myLocationEnabled, final boolean myLocationButtonEnabled) {
        whenMapReady(new MapCallback() {
            @Override
            public void onMapAvailable(GoogleMap googleMap) {
                // setMyLocationEnabled needs a granted location permission, otherwise the map
                // throws a SecurityException when this callback runs.
                googleMap.setMyLocationEnabled(myLocationEnabled);
                googleMap.getUiSettings().setMyLocationButtonEnabled(myLocationButtonEnabled);
            }
        });
    }

    @Override
    public void reset() {
        Location location = getMyLocation();
        if (location != null) {
            lastLocation = location;
            // Centres at zoom 13; centerOn animates the move.
            centerOn(location.getLatitude(), location.getLongitude(), 13.0f);
        } else {
            Log.d("Location", "Location value is null!!!");
        }
    }

    public Location getMyLocation() {
        // Before the map exists no location is returned, even if LocationManager has one.
        if (map == null) { // Map not ready yet
            return null;
        }

        if (!isReady()) { // MyLocation isn't enabled
            // The map is non-null here, so this runs at once: it switches the my-location layer on
            // and hides its button.
            setControlsVisible(true, false);
        }

        // The layer may have no fix yet right after being enabled, which is what the
        // LocationManager fallback covers.
        lastLocation = map.getMyLocation();
        if (lastLocation != null) {
            return lastLocation;
        } else {
            // Fall back to the last known location of the best provider
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Empty Criteria with enabledOnly false may pick a disabled provider, whose last known
            // location may be null or old.
            String provider = locationManager.getBestProvider(new Criteria(), false);
            lastLocation = locationManager.getLastKnownLocation(provider);
            return lastLocation;
        }
    }

    @Override
    public boolean isReady() {
        return map == null ? false : map.isMyLocationEnabled();
    }

    private void applyCameraUpdate(final CameraUpdate update, final boolean animate) {
        whenMapReady(new MapCallback() {
            @Override
            public void onMapAvailable(final GoogleMap googleMap) {
                // Scroll gestures are off during the animation; onFinish turns scroll back on,
                // while onCancel turns every gesture on.
                if (animate == true) {
                    googleMap.getUiSettings().setScrollGesturesEnabled(false);
                    googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            googleMap.getUiSettings().setScrollGesturesEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                            googleMap.getUiSettings().setAllGesturesEnabled(true);
                        }
                    });
                } else {
                    // moveCamera jumps without animation and leaves the gesture settings as they
                    // are.
                    googleMap.moveCamera(update);
                }
            }
        });
    }

    @Override
    public void centerOn(double latitudeDeg, double longitudeDeg, float zoom) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeDeg, longitudeDeg), zoom);
        applyCameraUpdate(update, true);
    }

    @Override
    public void animateCameraTo(double latitudeDeg, double longitudeDeg, float zoom) {
        // Same update as centerOn, but applied with moveCamera, without animation.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeDeg, longitudeDeg), zoom);
        applyCameraUpdate(update, false);
    }

    @Override
    public void setUiFlags(final boolean zoom, final boolean rotate, final boolean scroll, final boolean tilt) {
        whenMapReady(new MapCallback() {
            @Override
            public void onMapAvailable(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomGesturesEnabled(zoom);
                googleMap.getUiSettings().setRotateGesturesEnabled(rotate);
                googleMap.getUiSettings().setScrollGesturesEnabled(scroll);
                googleMap.getUiSettings().setTiltGesturesEnabled(tilt);
            }
        });
    }

    @Override
    public void setGestureOptions(final boolean zoomControlsEnabled, final boolean compassEnabled, final boolean myLocationButtonEnabled) {
        whenMapReady(new MapCallback() {
            @Override
            public void onMapAvailable(GoogleMap googleMap) {
                // setGestureOptions and setControlsVisible both set the my-location button, so
                // whichever callback runs last decides.
                googleMap.getUiSettings().setZoomControlsEnabled(zoomControlsEnabled);
                googleMap.getUiSettings().setCompassEnabled(compassEnabled);
                googleMap.getUiSettings().setMyLocationButtonEnabled(myLocationButtonEnabled);
            }
        });
    }

    @Override
    public MapCameraPosition getCameraPosition() {
        if (map == null) {
            return null;
        } else {
            // Built fresh on each call from the live camera and map type; the field keeps only the
            // latest snapshot.
            MapType mapType = fromMapTypeCode(map.getMapType());
            cameraPosition = new MapCameraPosition(map.getCameraPosition().target.latitude,
                    map.getCameraPosition().target.longitude,
                    map.getCameraPosition().zoom,
                    mapType);
            return cameraPosition;
        }
    }

    @Override
    public void setOnMyLocationChangeListener(final MapOnMyLocationChangeListener listener) {
        whenMapReady(new MapCallback() {
            @Override
            public void onMapAvailable(GoogleMap googleMap) {
                // Each call replaces the map's previous my-location listener.
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        listener.onMyLocationChange(location);
                    }
                });
            }
        });
    }

    @Override
    public void setOnCameraChangeListener(final MapOnCameraChangeListener listener) {
        whenMapReady(new MapCallback() {
            @Override
            public void onMapAvailable(GoogleMap googleMap) {
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // The position passed to the callback is ignored; getCameraPosition
                        // re-reads the map so the listener also receives the map type.
                        listener.onCameraChange(getCameraPosition());
                    }
                });
            }
        });
    }

    @Override
    public void init(Context context) {
        try {
            // MapsInitializer runs before getMapAsync; if either throws, the stack trace is
            // printed, map stays null and queued actions never run.
            MapsInitializer.initialize(getContext());
            this.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // map is set before the lock is taken, so a whenMapReady call that gets the
                    // lock first runs its callback at once, ahead of older queued ones.
                    map = googleMap;
                    synchronized (pendingActions) {
                        for (MapCallback callback : pendingActions) {
                            callback.onMapAvailable(googleMap);
                        }
                        // Clearing after the loop, still inside the lock, leaves no callback to
                        // run twice.
                        pendingActions.clear();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
