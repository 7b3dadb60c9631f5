/*
 * Bridges the reader services to a list of ActionHandler listeners: the constructor registers this
 * object with the services it finds and loads listener classes named in resources, and each
 * service callback becomes a numeric event code plus arguments. dispatch maps the code to an event
 * class, picks its constructor by reflection from the argument types, builds the event and passes
 * it to every listener in order. dispatchWithLocation prepends the position service's current
 * location. currentLocation and locationEnterTime track where the reader is, emitting a 1041 event
 * with the time spent when it leaves a location. release clears the listeners and unregisters from
 * the services.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationObserver;
import com.ralvavan.dp.reader.sdk.HighlightApi;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.PositionSource;
import com.ralvavan.dp.reader.sdk.ReaderDataSource;
import com.ralvavan.dp.reader.sdk.ReaderModel;
import com.ralvavan.dp.reader.sdk.SearchApi;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.time.TimeUtils;

import es.rba.historianationalgeographic.android.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The implementation of the BusService for the AVEReader, hook up reader services to dispatches and events
 *
 * Exceptions thrown while building or dispatching an event are caught and printed
 */
public class EventBusServiceImpl implements UserInterfaceService.UserInterfaceListener,
                                            ReaderDataSource.DataListener,
                                            AnnotationObserver.ItemListener,
                                            ReaderModel,
                                            PositionSource.PositionListener,
                                            SearchApi.SearchListener,
                                            HighlightApi.HighlightListener
{
    /**
     * Source of resources and services for the constructor and release, and the context handed to
     * every listener call.
     */
    AVEReaderContext readerContext = null;
    /**
     * Position service whose getLocation supplies the first argument in dispatchWithLocation; when
     * it is null those dispatches throw inside the try and are only printed.
     */
    PositionSource locationService = null;
    /**
     * Listeners are called in insertion order; nothing stops the same handler from being added
     * twice.
     */
    Collection<ActionHandler> listeners = new ArrayList<>();

    /**
     * Finds the declared constructor of the given event class matching the runtime types of the parameters
     */
    private static Constructor<? extends ReaderEventImpl> findConstructor(
            Class<? extends ReaderEventImpl> clazz,
            Object ... params
    ) throws NoSuchMethodException {
        final int n = params.length;
        final Class<?>[] types = new Class<?>[n]; // This gets passed to "getDeclared"
        // Parameter types that event constructors declare by base type; an argument that is an
        // instance of one is matched under that type, checked in this order.
        final Class<?>[] common = {
                Location.class,
                LayoutElementDescription.class,
                AveActionDescription.class
        };
        for (int i = 0; i < n; i += 1) {
            // Any other argument is matched by its exact runtime class, so primitives arrive boxed
            // and event constructors must declare Integer, Boolean or Long; a null argument throws
            // NullPointerException here.
            types[i] = params[i].getClass();
            for (Class<?> aCommon : common) {
                if (aCommon.isInstance(params[i])) {
                    types[i] = aCommon;
                    break;
                }
            }

        }
        // getDeclaredConstructor also finds the package-private constructors the event classes
        // use. For code 1012, arguments (a Location, Integer 42) give types (Location, Integer)
        // and select AnnotationCreatedEventImpl(Location, Integer).
        return clazz.getDeclaredConstructor(types);
    }

    /**
     * Gets the constructor of a given event type with parameters to select and appropriate overload
     * @param type Event type
     * @param params The parameters that will get passed to the constructor
     */
    private static Constructor<? extends ReaderEventImpl> getEventConstructor(
            int type,
            Object ... params
    ) throws NoSuchMethodException {
        // Each code here must equal the code the chosen class passes to its super constructor and
        // have a matching entry in getEventName; an unknown code throws NoSuchMethodException,
        // which dispatch logs.
        switch (type) {
            case 1003: return findConstructor(ReaderFinishingEventImpl.class, params);
            case 1001: return findConstructor(ReaderLaunchedEventImpl.class, params);
            case 1002: return findConstructor(EngineSwitchedEventImpl.class, params);

            // Annotation events
            case 1011: return findConstructor(AnnotationToggledEventImpl.class, params);
            case 1012: return findConstructor(AnnotationCreatedEventImpl.class, params);
            case 1013: return findConstructor(AnnotationDeletedEventImpl.class, params);
            case 1014: return findConstructor(AnnotationUpdatedEventImpl.class, params);
            case 1015: return findConstructor(AnnotationJumpingEventImpl.class, params);

            // Clippings events
            case 1021: return findConstructor(ClippingCreatedEventImpl.class, params);
            case 1022: return findConstructor(ClippingDeletedEventImpl.class, params);

            // User interface events
            case 1031: return findConstructor(MenuItemClickedEventImpl.class, params);
            case 1032: return findConstructor(SearchedEventImpl.class, params);
            case 1033: return findConstructor(TocJumpingEventImpl.class, params);
            case 1034: return findConstructor(BrowseBarJumpingEventImpl.class, params);
            case 1035: return findConstructor(FeatureStateChangedEventImpl.class, params);

            // Location events
            case 1041: return findConstructor(LocationChangingEventImpl.class, params);

            // Layout element events
            case 1051: return findConstructor(LEFullscreenedEventImpl.class, params);
            case 1052: return findConstructor(LEUserGestureDetectedEventImpl.class, params);
            case 1053: return findConstructor(LEIndexChangedEventImpl.class, params);
            case 1054: return findConstructor(LEVisibilityChangedEventImpl.class, params);
            case 1055: return findConstructor(AveActionEventImpl.class, params);
            case 1061: return findConstructor(LEMediaStartedEventImpl.class, params);
            case 1062: return findConstructor(LEMediaPausedEventImpl.class, params);
            case 1063: return findConstructor(LEMediaStoppedEventImpl.class, params);
            default:
                throw new NoSuchMethodException("Unknown event type" + type);
        }

    }

    /**
     * Name of an event type
     * @param type Numeric type
     */
    static String getEventName(int type) {
        // Uses the same codes as getEventConstructor, but an unknown code throws an unchecked
        // RuntimeException instead.
        switch (type) {
            case 1003: return "ReaderFinishing";
            case 1001: return "ReaderLaunched";
            case 1002: return "EngineSwitching";
            // Annotation events
            case 1011: return "AnnotationToggled";
            case 1012: return "AnnotationCreated";
            case 1013: return "AnnotationDeleted";
            case 1014: return "AnnotationUpdated";
            case 1015: return "AnnotationJumping";
            // Clippings events
            case 1021: return "ClippingCreated";
            case 1022: return "ClippingDeleted";
            // User interface events
            case 1031: return "MenuItemClicked";
            case 1032: return "Searched";
            case 1033: return "TocJumping";
            case 1034: return "BrowseJumping";
            case 1035: return "FeatureStateChanged";
            // Reader entity events
            case 1041: return "LocationChanging";
            case 1051: return "Fullscreened";
            case 1052: return "GestureDetected";
            case 1053: return "IndexChanged";
            case 1054: return "VisibilityChanged";
            case 1055: return "AveActionExecuted";
            case 1061: return "LEStarted";
            case 1062: return "LEPaused";
            case 1063: return "LEStopped";
            default:
                throw new RuntimeException("Unknown event type" + type);
        }
    }


    /**
     * Location the reader is considered to be in; null until the first dispatchWithLocation or the
     * first non-empty onLocationsChanged.
     */
    private Location currentLocation;
    /**
     * TimeUtils.nowSeconds() reading taken when currentLocation was last set; subtracting it from
     * a fresh reading gives the elapsed value of a 1041 event.
     */
    private long locationEnterTime = 0;
    /**
     * TimeUtils.nowSeconds() reading taken when this instance is created.
     */
    private long startTime = TimeUtils.nowSeconds();

    public EventBusServiceImpl(AVEReaderContext ctx) {
        readerContext = ctx;

        // Log every dispatched event
        if (ReaderConfig.experimentalFeatures) {
            // Added before the resource listeners, so this logger receives each event first.
            addListener(new ActionHandler() {
                @Override
                public void handle(@NonNull AVEReaderContext context, @NonNull ReaderItem item) {
                    Log.d("BUSEVENTS", "Got event: " + item);
                }
            });
        }

        // Register the busListeners from resources
        for (String busItf: readerContext.getResources().getStringArray(R.array.event_bus_listener_classes)) {
            try {
                Class<?> impl = Class.forName(busItf);
                //noinspection unchecked
                Constructor<Object> constructor = (Constructor<Object>) impl.getConstructor();
                // A class that is not an ActionHandler fails this cast; like a missing class or
                // constructor, the error is logged and the loop moves on to the next name.
                addListener((ActionHandler) constructor.newInstance());
            } catch (Exception e) {
                Log.e("EventBusServiceImpl", "Couldn't used the specified BusInterface (" + busItf + ")");
                e.printStackTrace();
            }
        }

        // Find the location service
        locationService = (PositionSource) ctx.getService(0);
        // Services are looked up by numeric index; a null result means that service is absent and
        // no listener is registered with it.
        if (locationService != null) locationService.addListener(this);

        // Our event-listeners
        ReaderDataSource dataService = (ReaderDataSource) ctx.getService(7);
        if (dataService != null) dataService.addListener(this);

        AnnotationObserver annotObserver = (AnnotationObserver) ctx.getService(4);
        if (annotObserver != null) annotObserver.addListener(this);

        HighlightApi searchService = (HighlightApi) ctx.getService(2);
        if (searchService != null) searchService.addListener(this);

        PositionSource normalSearch = (PositionSource) ctx.getService(0);
        if (normalSearch != null) normalSearch.addListener(this);

        SearchApi graphSearch = (SearchApi) ctx.getService(1);
        if (graphSearch != null) graphSearch.addListener(this);

        UserInterfaceService uis = (UserInterfaceService) ctx.getService(9);
        if (uis != null) uis.addListener(this);
    }

    /**
     * Listeners are cleared first, so events dispatched afterwards reach no handler until
     * addListener is called again; this object is then removed from each service found, using the
     * same indexes as the constructor.
     */
    @Override public void release() {
        listeners.clear();
        // Our event-listeners
        ReaderDataSource dataService = (ReaderDataSource) readerContext.getService(7);
        if (dataService != null) dataService.removeListener(this);

        AnnotationObserver annotObserver = (AnnotationObserver) readerContext.getService(4);
        if (annotObserver != null) annotObserver.removeListener(this);

        HighlightApi searchService = (HighlightApi) readerContext.getService(2);
        if (searchService != null) searchService.removeListener(this);

        PositionSource normalSearch = (PositionSource) readerContext.getService(0);
        if (normalSearch != null) normalSearch.removeListener(this);

        SearchApi graphSearch = (SearchApi) readerContext.getService(1);
        if (graphSearch != null) graphSearch.removeListener(this);

        UserInterfaceService uis = (UserInterfaceService) readerContext.getService(9);
        if (uis != null) uis.removeListener(this);
    }

    // ------------------------------------------------- Reserved methods for readerModel
    public void addListener(@NonNull ActionHandler listener) {
        // No null or duplicate check; the order of adding is the order of calling.
        listeners.add(listener);
    }

    /**
     * Dispatches the given event to busListeners
     * (doesn't append a location, this has be be passed in args if needed)
     *
     * @param type Type to create
     * @param params The constructor parameters of the event
     */
    public void dispatch(final int type, final Object ... params) {
        try {
            // Reflection picks the overload from the runtime types of params, so argument order
            // and boxed types must match the event constructor exactly.
            Constructor<? extends ReaderEventImpl> constructor = getEventConstructor(type, params);
            // The built event must be a ReaderItem, otherwise the cast throws and is printed
            // below.
            ReaderItem event = (ReaderItem) constructor.newInstance(params);
            // The loop runs inside the try, so an exception from one listener stops delivery to
            // the listeners after it.
            for (ActionHandler listener: listeners) listener.handle(readerContext, event);
        } catch (NoSuchMethodException ex) {
            // Reached for an unknown code or when no constructor fits the argument types.
            Log.d("EventBus", "Coudln't find the specified constructor, did you change the signature of a ReaderEvent without refactoring it's notifies?");
            ex.printStackTrace();
        } catch (Exception e) {
            // Any other failure, including one thrown by a constructor or listener, is only
            // printed and never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the given event to busListeners, with the current location as first prop
     * @param type Type to create
     * @param params The params in local type order, minus the first one whic is always location
     */
    public void dispatchWithLocation(int type, Object ... params) {
        try {
            // Copies the arguments one slot to the right to make room for the location; for
            // onItemAdded, (id) becomes (location, id).
            Object[] mod = new Object[params.length + 1];
            // Throws NullPointerException when no position service was found; the catch below
            // swallows it and nothing is dispatched.
            mod[0] = locationService.getLocation();
            System.arraycopy(params, 0, mod, 1, params.length);
            // Set the initial location
            if (currentLocation == null) {
                // Seeds location tracking on the first located event, so a later
                // onLocationsChanged measures time from here.
                currentLocation = (Location) mod[0];
                locationEnterTime = TimeUtils.nowSeconds();
            }
            dispatch(type, mod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----------------------------------------------------- Event listeners
    @Override public void onItemsLoaded(@NonNull Collection<ReaderDataSource.DataItem> items) {
        // Nothing is dispatched for the initial load
    }
    @Override public void onItemAdded(@NonNull ReaderDataSource.DataItem annotation) {
        // With the location prepended this matches AnnotationCreatedEventImpl(Location, Integer),
        // so getId must yield an int or Integer; the removed and updated callbacks below follow
        // the same pattern.
        dispatchWithLocation(1012,  annotation.getId());
    }
    @Override public void onItemRemoved(@NonNull ReaderDataSource.DataItem annotation) {
        dispatchWithLocation(1013, annotation.getId());
    }
    @Override public void onItemUpdated(@NonNull ReaderDataSource.DataItem annotation) {
        dispatchWithLocation(1014, annotation.getId());
    }
    @Override public void onHighlight(
            @NonNull HighlightApi.HighlightHandle mode,
            @NonNull String term,
            @Nullable List<Object> hits
    ) {
        // Terms of three characters or less are not reported
        if (term.length() > 3) {
            // The hit count is boxed as Integer and null hits count as 0; for example "ocean" with
            // 12 hits sends (location, "ocean", 12), while "sea" sends nothing.
            dispatchWithLocation(1032, term, hits != null ? hits.size() : 0);
        }
    }
    public void onClippingCreated(@NonNull AnnotationObserver.BoundsProvider clipping) {
        // The bounds' runtime class must be exactly the RectF that ClippingCreatedEventImpl
        // declares, since findConstructor does not widen it.
        dispatchWithLocation(1021, clipping.getBounds());
    }
    @Override public void onFeature(final int featId) {
        dispatchWithLocation(1031, featId);
    }
    @Override public void onVisibility(final int featId, final boolean visible) {
        // Becomes FeatureStateChangedEventImpl(Location, Integer, Boolean) after boxing and the
        // prepended location.
        dispatchWithLocation(1035, featId, visible);
    }
    @Override public void onItem(final ReaderDataSource.DataItem item, final Location location) {
        // Becomes AnnotationJumpingEventImpl(current location, id, destination); the callback's
        // location is the destination, not the start.
        dispatchWithLocation(1015, item.getId(), location);
    }
    @Override public void onLocation(final Location location) {
        // The given location is the browse bar's target; the prepended current location is where
        // the jump started.
        dispatchWithLocation(1034, location);
    }

    // ----------------------------------------------- Location events
    private boolean isSameLocation(List<Location> locations) {
        // Both branches return true only when some element equals currentLocation, and an empty
        // list gives false; for example current A and list [B, A] gives true.
        if(locations.size() <= 1) {
            return (!locations.isEmpty() && locations.get(0).equals(currentLocation));
        } else {
            for (Location location: locations) {
                if(location.equals(currentLocation)) {
                    return true;
                }
            }

            return false;
        }
    }
    @Override public void onLocationsChanged(@NonNull List<Location> locations, boolean userDriven) {
        // The first non-empty list only records the starting location and time; no event is sent.
        if (currentLocation == null && !locations.isEmpty()) {
            currentLocation = locations.get(0);
            locationEnterTime = TimeUtils.nowSeconds();
        } else  {
            // A list that contains the current location anywhere emits nothing, and an empty list
            // is ignored.
            if (!isSameLocation(locations) && !locations.isEmpty()) {
                // Exit old one
                long elapsed = TimeUtils.nowSeconds() - locationEnterTime;
                // dispatch is used directly because the old location, not the position service's
                // current one, must come first; the new location is the list's first entry.
                // Example: A entered at reading 100, list [C, D] at reading 130 sends (A, C, 30,
                // false), then C becomes current with time 130.
                dispatch(1041, currentLocation, locations.get(0), elapsed, false);
                // Enter new one
                currentLocation = locations.get(0);
                locationEnterTime = TimeUtils.nowSeconds();
            }
        }
    }
}
