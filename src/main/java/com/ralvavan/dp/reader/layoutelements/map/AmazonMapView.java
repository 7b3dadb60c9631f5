/*
 * Shows a map built on the Amazon map library and carries out the MapDisplay operations the reader
 * calls: map type, coloured pins, the user's location and camera moves. Pins go into one of three
 * MarkerOverlay instances, one per pin colour, and each overlay joins the map's overlay list with
 * its first pin. Tapping a pin makes its overlay place a MarkerInfoView bubble on the map and pan
 * to the pin, and a later tap on the map removes that bubble. Location comes from a
 * MyLocationOverlay for centring, and separately from a LocationManager listener that
 * setOnMyLocationChangeListener registers and onDestroy removes.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MapController;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.MyLocationOverlay;
import com.amazon.geo.maps.OverlayItem;
import com.amazon.geo.maps.Projection;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.PinColor;
import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription.MapType;
import com.ralvavan.utils.DeviceUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class AmazonMapView extends MapView implements MapDisplay {
    /**
     * Holds the pins of one colour and at most one info bubble at a time; infoOpen tracks whether
     * infoLayout is currently attached to the map.
     */
    public class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
        private LinearLayout infoLayout;
        private MarkerInfoView infoView;
        private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        /**
         * Position in the map's overlay list where addPin inserts this overlay, fixed when the
         * overlay is constructed.
         */
        private int index;
        private Drawable marker;
        private boolean infoOpen;

        /**
         * boundCenterBottom sets the drawable's bounds so the marker's bottom centre sits on the
         * pin's point; the same drawable is kept so its height can be read when placing the
         * bubble.
         */
        public MarkerOverlay(Drawable drawable, int i) {
            super(boundCenterBottom(drawable));
            this.index = i;
            this.marker = drawable;
            this.infoOpen = false;
        }
        
        public int getIndex(){
            return index;
        }

        @Override
        protected OverlayItem createItem(int i) {
            return items.get(i);
        }

        @Override
        public int size() {
            return items.size();
        }

        /**
         * populate() makes the overlay read size() and createItem() again, so it has to follow
         * each change to items for the new pin to be drawn and tappable.
         */
        public void addItem(OverlayItem item) {
            items.add(item);
            populate();
        }

        @Override
        public boolean onTap(GeoPoint point, MapView mapView) {
            // Close the open info bubble when the map is tapped
            for(OverlayItem i : items){
                // infoOpen is cleared on the first match, so the bubble is removed at most once
                // per tap even when the overlay holds many items; zoom controls are then enabled
                // and shown again.
                if(i.getPoint() != point && infoLayout != null && infoOpen == true){
                    infoOpen = false;
                    ((MapView) getView()).removeView(infoLayout);
                    setBuiltInZoomControls(true);
                    displayZoomControls(true);
                }
            }
            // Passing the tap on lets ItemizedOverlay find a tapped pin and call onTap(int) for
            // it.
            return super.onTap(point, mapView);
        }
        
        @Override
        protected boolean onTap(final int i) {
            // Marked open before the bubble is built, so the next map tap handled by
            // onTap(GeoPoint) removes it.
            infoOpen = true;
            OverlayItem item = createItem(i);
            Projection proj = getProjection();
            Point p = new Point();
            proj.toPixels(item.getPoint(), p);
            // A new MarkerInfoView is built on every pin tap; bind gets true so the view uses the
            // bubble background and padding.
            infoView = new MarkerInfoView(getContext());
            infoView.bind(item.getTitle(), item.getSnippet(), true);
            infoLayout = new LinearLayout(getContext());
            infoLayout.setGravity(Gravity.CENTER);
            infoLayout.addView(infoView);
            Point screenSize = DeviceUtils.getDisplaySize(getContext());
            // The bubble is half the screen wide, anchored at the pin's point with bottom-centre
            // gravity; the x and y offsets come from the info view's current size and the marker
            // drawable's bounds height.
            MapView.LayoutParams params = new MapView.LayoutParams(screenSize.x/2, ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(),
                    (infoView.getWidth() / 2), (infoView.getHeight() - marker.getBounds().height()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            ((MapView) getView()).addView(infoLayout, params);
            // The pin's E6 coordinates are turned back into degrees for panTo, e.g. latitudeE6
            // 40416775 becomes 40.416775, which panTo converts to E6 again.
            panTo(e6ToDegrees(item.getPoint().getLatitudeE6()), e6ToDegrees(item.getPoint().getLongitudeE6()));
            return super.onTap(i);
        }

    }

    private MapController controller;
    private MarkerOverlay redOverlay;
    private MarkerOverlay violetOverlay;
    private MarkerOverlay greenOverlay;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Most recently added pin, whatever its colour.
     */
    private OverlayItem lastMarker;
    /**
     * Listener currently registered with LocationManager, kept so it can be unregistered before a
     * new one is registered and in onDestroy.
     */
    private LocationListener locationListener;

    public AmazonMapView(Context context, String apiKey) {
        super(context, apiKey);
        controller = getController();
        myLocationOverlay = new MyLocationOverlay(getContext(), this);
        setBuiltInZoomControls(true);
        displayZoomControls(true);
        setClickable(true);
        // Each overlay's index is the last position in the map's overlay list at construction
        // time, or 0 when the list is empty: with no overlays size()-1 is -1 and Math.max raises
        // it to 0; with three overlays it is 2.
        redOverlay = new MarkerOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_red), Math.max(getOverlays().size()-1, 0));
        violetOverlay = new MarkerOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_purple), Math.max(getOverlays().size()-1, 0));
        greenOverlay = new MarkerOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_green), Math.max(getOverlays().size()-1, 0));
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void applyDescription(MapType mapType) {
        // HYBRID and TERRAIN both switch on satellite imagery, so only STANDARD gives the plain
        // map; a null or unlisted value leaves the map as it is.
        if (mapType == MapType.STANDARD) {
            setSatellite(false);
        } else if (mapType == MapType.SATELLITE) {
            setSatellite(true);
        }
        else if (mapType == MapType.HYBRID) {
            setSatellite(true);
        }
        else if (mapType == MapType.TERRAIN) {
            setSatellite(true);
        }
    }

    @Override
    public void setUiFlags(boolean zoom, boolean rotate, boolean scroll, boolean tilt) {
    }

    @Override
    public void setGestureOptions(boolean zoomControlsEnabled, boolean compassEnabled, boolean myLocationButtonEnabled) {
    }

    @Override
    public void addPin(double latitude, double longitude, String title, String description,
            PinColor pinColor) {

        // Degrees become integer micro-degrees for GeoPoint; a colour with no branch below is
        // stored as lastMarker but joins no overlay.
        GeoPoint point = new GeoPoint(degreesToE6(latitude), degreesToE6(longitude));
        lastMarker = new OverlayItem(point, title, description);
        if (pinColor == PinColor.RED) {
            redOverlay.addItem(lastMarker);
            // List.add(index, …) inserts at that position, so the overlay is added only while it
            // is not already in the map's list.
            if (!getOverlays().contains(redOverlay)) {
                getOverlays().add(redOverlay.getIndex(), redOverlay);
            }
        } else if (pinColor == PinColor.VIOLET) {
            violetOverlay.addItem(lastMarker);
            if (!getOverlays().contains(violetOverlay)) {
                getOverlays().add(violetOverlay.getIndex(), violetOverlay);
            }
        } else if (pinColor == PinColor.GREEN) {
            greenOverlay.addItem(lastMarker);
            if (!getOverlays().contains(greenOverlay)) {
                getOverlays().add(greenOverlay.getIndex(), greenOverlay);
            }
        }
    }

    @Override
    public void setControlsVisible(boolean myLocationEnabled, boolean myLocationButtonEnabled) {
        // enableMyLocation starts fixes for the overlay; the contains check keeps repeated calls
        // from adding it twice, and disabling also detaches it from the map.
        if (myLocationEnabled) {
            myLocationOverlay.enableMyLocation();
            if (!getOverlays().contains(myLocationOverlay)) {
                getOverlays().add(myLocationOverlay);
            }
        } else {
            myLocationOverlay.disableMyLocation();
            getOverlays().remove(myLocationOverlay);
        }
    }

    public Location getMyLocation(){
        // Null until the overlay has received a fix; fixes only arrive while
        // setControlsVisible(true, …) has enabled it.
        return myLocationOverlay.getLastFix();
    }

    /**
     * Centers the map on the current location with zoom level 17.
     */
    @Override
    public void reset(){
        
        // Without a fix the camera does not move and only a debug line is logged.
        if(getMyLocation() != null){
            double latitudeDeg  = getMyLocation().getLatitude();
            double longitudeDeg = getMyLocation().getLongitude();
 
            GeoPoint point = new GeoPoint(degreesToE6(latitudeDeg), degreesToE6(longitudeDeg));
            controller.animateTo(point);
            controller.setZoom(17);
        }else{
            Log.d("Location", "Location value is null!!!");
        }
        
    }

    /**
     * Checks if MyLocation overlay is enabled or not.
     *
     * @return returns TRUE/FALSE.
     */
    @Override
    public boolean isReady() {
        return myLocationOverlay.isMyLocationEnabled();
    }
    
    @Override
    public void setOnMyLocationChangeListener(final MapOnMyLocationChangeListener listener) {        
        LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);     
        // The previous listener is unregistered first, so only the newest listener receives
        // updates.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        // With empty Criteria and enabledOnly false, any provider may be picked, including a
        // disabled one.
        String provider = locationManager.getBestProvider(new Criteria(), false);     
        // minTime 0 and minDistance 0 ask for every update the provider produces; the new listener
        // is stored in locationListener within the same expression.
        locationManager.requestLocationUpdates(
                provider,
                0L,
                0.0F, 
                locationListener = new LocationListener() {         
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}            
                    @Override
                    public void onProviderEnabled(String provider) {}
                    @Override
                    public void onProviderDisabled(String provider) {}
                    
                    @Override
                    public void onLocationChanged(Location location) {            
                        listener.onMyLocationChange(location);
                    }
            }
        );
    }

    /**
     * Centers the map on the given coordinates.
     *
     * @param latitude The latitude of the new center
     * @param longitude The longitude of the new center
     * @param zoom The zoom level
     */
    @Override
    public void centerOn(double latitude, double longitude, float zoom) {
        // The zoom is truncated to an integer level, e.g. 13.9f becomes 13.
        GeoPoint point = new GeoPoint(degreesToE6(latitude), degreesToE6(longitude));
        controller.animateTo(point);
        controller.setZoom((int) zoom);
    }

    /**
     * Recentres without changing the zoom; a pin tap uses this to bring the pin into view.
     */
    public void panTo(double latitude, double longitude) {
        GeoPoint point = new GeoPoint(degreesToE6(latitude), degreesToE6(longitude));
        controller.animateTo(point);
    }

    @Override
    public void animateCameraTo(double latitude, double longitude, float zoom) {
        // Same steps as centerOn: an animated move and a truncated zoom level.
        GeoPoint point = new GeoPoint(degreesToE6(latitude), degreesToE6(longitude));
        controller.animateTo(point);
        controller.setZoom((int) zoom);
    }

    private int degreesToE6(double degrees) {
        // Multiplies by a million and truncates toward zero: 40.4167754 gives 40416775 and
        // -3.7037902 gives -3703790; values beyond about 2147 degrees either way clamp to the int
        // limits.
        return (int) (degrees * 1E6);
    }

    private double e6ToDegrees(int e6) {
        // Inverse of degreesToE6 up to the truncated digits: 40416775 gives 40.416775.
        return e6 / 1E6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Nulling the field makes a second call do nothing and lets setOnMyLocationChangeListener
        // start without a removal.
        if (locationListener != null) {
            LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    @Override
    public MapCameraPosition getCameraPosition() {
        return null;
    }

    @Override
    public void setOnCameraChangeListener(MapOnCameraChangeListener listener) {
    }
}
