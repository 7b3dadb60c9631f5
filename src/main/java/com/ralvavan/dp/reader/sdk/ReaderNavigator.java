/*
 * Bridges the ReaderActivity and its ReaderView to the SDK's PositionSource. It moves the reader
 * to a location, reports the current and visible locations, and relays page-position events and
 * tap gestures. The constructor registers a gesture listener with the activity and registers this
 * object with the EventBus for PagePositionsListener events. release undoes both registrations,
 * which stops those callbacks. Page positions from the EventBus are converted to SDK locations and
 * delivered to position listeners on the UI thread.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.PagePositionsListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.touch.EmptyTouchEventListener;
import com.ralvavan.events.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter class for ReaderActivity's positions and touch events.
 */
final class ReaderNavigator implements PagePositionsListener, PositionSource {
    protected ReaderActivity activity;
    /**
     * May be null at construction; getEngine asks activity.getReaderView() again on each call
     * until it gets a non-null view.
     */
    protected ReaderView engine;

    /**
     * CopyOnWriteArrayList iterates a snapshot, so listeners may add or remove themselves while
     * being notified.
     */
    protected List<PositionListener> listeners = new CopyOnWriteArrayList<>();

    protected EmptyTouchEventListener gestureDetector = null;
    protected CopyOnWriteArrayList<TouchListener> tapListeners = new CopyOnWriteArrayList<>();

    ReaderNavigator(final ReaderActivity activity) {
        this.activity = activity;
        this.engine = getEngine();

        // Each gesture callback fans out to tapListeners and then returns the superclass result,
        // leaving the detector's own handling unchanged.
        gestureDetector=new EmptyTouchEventListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                dispatchSingleTap(event);
                return super.onSingleTapUp(event);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                dispatchSingleTapConfirmed(event);
                return super.onSingleTapConfirmed(event);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                dispatchLongPress(event);
                super.onLongPress(event);
            }
        });
        this.activity.addTouchListener(gestureDetector);

        // listen for navigation changes
        EventBus.getInstance().register(PagePositionsListener.class, this);
    }

    private ReaderView getEngine() {
        if (this.engine == null) {
            this.engine = activity.getReaderView();
        }
        return this.engine;
    }


    @Override
    public void setLocation(@NonNull Location dest, boolean animated, Point point) {
        // Needs an engine: if activity.getReaderView() still returns null, getEngine() yields null
        // and this call throws NullPointerException.
        getEngine().resolveLocationIndices(LocationConverter.toModelLocation(dest), animated);
    }

    @NonNull
    @Override
    public Location getLocation() {
        Location location = null;
        if (activity != null) {
            PageMetadata metadata = activity.getCurrentMetadata();
            if (metadata != null) {
                // refreshNavigation runs before the type check, so it runs even for the reflow
                // readers that then throw.
                activity.refreshNavigation();
                // Reflow HTML and reflow nextgen readers throw UnsupportedOperationException; only
                // other reader types reach the engine's probable current location.
                if (Constants.ReaderType.containsName(metadata.getTitle(), Constants.ReaderType.ReaderTypeReflowHTML)) {
                    throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
                } else if (Constants.ReaderType.containsName(metadata.getTitle(), Constants.ReaderType.ReaderTypeReflowNextgen)) {
                    throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
                } else {
                    PagePositionLocation probableCurrentLocation = getEngine().getProbableCurrentLocation();
                    location = LocationConverter.toLocation(probableCurrentLocation);
                }
            }
        }
        return location;
    }

    @NonNull
    @Override
    public List<Location> getLocations() {
        // Gives the locations the engine last dispatched as visible, converted in order, or an
        // empty list when none have been dispatched.
        List<PagePositionLocation> dispatched = getEngine().getLastDispatchedVisibleLocations();
        List<Location> list = new ArrayList<>();
        if (dispatched != null) {
            for (PagePositionLocation it : dispatched) {
                list.add(LocationConverter.toLocation(it));
            }
        }
        return list;
    }

    @Override
    public void addListener(@NonNull PositionListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull PositionListener listener) {
        this.listeners.remove(listener);
    }

    public void notifyVisibleLocations(@NonNull final List<Location> list) {
        // Posted with runOnUiThread so listeners run on the UI thread whatever thread the EventBus
        // calls from. The list is passed as given, with false as the second argument, to every
        // listener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PositionListener it : listeners) {
                    it.onLocationsChanged(list, false);
                }
            }
        });
    }

    @Override
    public void release() {
        EventBus.getInstance().unregister(PagePositionsListener.class, this);
        // Removes exactly the two registrations made in the constructor; the listener lists
        // themselves are left as they are.
        activity.removeTouchListener(gestureDetector);
    }

    @Override
    public void onPagePositionsLoaded(@NonNull List<PagePositionLocation> positions, @NonNull AVEDocument document) {
        // convert, then notify user
        List<Location> converted= new ArrayList<>(positions.size());
        // The list is presized to the input and filled in the same order as the incoming
        // positions.
        for (PagePositionLocation it : positions) {
            converted.add(LocationConverter.toLocation(it));
        }

        notifyVisibleLocations(converted);
    }

    /**
     * Dispatch iterates a snapshot of tapListeners taken when the loop starts.
     */
    protected void dispatchSingleTap(MotionEvent event){
        for(TouchListener tapListener:tapListeners){
            tapListener.onSingleTap(event);
        }
    }

    protected void dispatchSingleTapConfirmed(MotionEvent event){
        for(TouchListener tapListener:tapListeners){
            tapListener.onSingleTapConfirmed(event);
        }
    }

    protected void dispatchLongPress(MotionEvent event){
        for(TouchListener tapListener:tapListeners){
            tapListener.onLongPress(event);
        }
    }
}
