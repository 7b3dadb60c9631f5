/*
 * Sends analytics to Google Analytics through trackers cached by tracking id. The constructor
 * reads a default tracking id and creates its tracker at once, so the cache already holds it
 * before any login or logout loop runs. sendEvent picks the tracker named by the event's
 * GOOGLE_TRACKERNAME property, or the default one, and sends a screen view first when the event
 * has a VIEW_NAME. It then sends an event hit built by the inner transformer. Login and logout set
 * the "&uid" field on every tracker cached so far and then send the event.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.googleanalytics.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The Google Analytics implementation {@link com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface.AnalyticsControllerInterface} to provide the ability to send events to GoogleAnalytics.
 */
public class GoogleAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface {

    protected Context context;
    protected String trackingId;
    /**
     * Keyed by tracking id. Entries are added by getTracker and never removed, and the
     * login/logout loops reach only trackers already present here.
     */
    protected HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

    /**
     * Enum names used as property keys when filling custom dimensions.
     */
    public static final String VALUE_KEY = DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE.name();
    public static final String NAME_KEY = DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME.name();
    public static final String URL_KEY = DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL.name();
    public static final String STAT_IDENTIFIER_KEY = DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER.name();
    public static final String STORE_MODEL_KEY = DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL.name();
    public static final String LOCALE_KEY = DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE.name();

    protected GoogleAnalyticsTransformer transformer;

    /**
     * Constructor
     *
     * @param context the context
     */
    public GoogleAnalyticsController(Context context) {
        this.context = context;
        this.trackingId = context.getResources().getString(R.string.google_analytics_default_tracker_id);
        // Creates and caches the default tracker up front, so later calls find it already cached.
        getDefaultTracker();
    }

    @Override
    public AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface buildEventTransformer() {
        return getTransformer();
    }

    /**
     * Returns the tracker for the given id, creating and caching it on first use.
     *
     * @param trackerName a tracker id to recover specific tracker
     * @return Return the GoogleAnalytics tracker to user for specific need.
     */
    synchronized Tracker getTracker(String trackerName) {
        // Each id creates its tracker once. Synchronization keeps two threads from both missing
        // the cache and creating two trackers for one id.
        if (!trackers.containsKey(trackerName)) {
            Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackerName);
            trackers.put(trackerName, tracker);
        }

        return trackers.get(trackerName);
    }

    synchronized Tracker getTrackerOrDefault(String trackerName) {
        // For example, a null or "" tracker name falls back to the tracker for trackingId, and
        // "UA-x" gets or creates that tracker.
        return !TextUtils.isEmpty(trackerName) ? getTracker(trackerName) : getDefaultTracker();
    }

    synchronized Tracker getDefaultTracker() {
        return getTracker(trackingId);
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        // The user id is applied to every cached tracker, not only the one that will send this
        // event, so later hits from any of them carry it.
        for (String trackerName : trackers.keySet()) {
            Tracker tracker = trackers.get(trackerName);
            tracker.set("&uid", getTransformer().getUserId(defaultAnalyticsEvent));
        }

        // Sent after the id is set, so the login hit itself carries the new user id.
        sendEvent(defaultAnalyticsEvent);
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        for (String trackerName : trackers.keySet()) {
            Tracker tracker = trackers.get(trackerName);
            // The transformer supplies the empty string here, which replaces the previous user id
            // on every cached tracker.
            tracker.set("&uid", getTransformer().getLogoutUserId(defaultAnalyticsEvent));
        }

        sendEvent(defaultAnalyticsEvent);
    }

    @Override
    public void sendView(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        String trackerName = defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.GOOGLE_TRACKERNAME);
        // The screen name is set on the tracker itself, so it also stays on later hits sent by
        // that tracker.
        getTrackerOrDefault(trackerName).setScreenName(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
        // The screen view hit is empty and relies on the screen name just set on the tracker.
        getTrackerOrDefault(trackerName).send(getTransformer().buildScreenViewParams(defaultAnalyticsEvent));
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        String trackerName = defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.GOOGLE_TRACKERNAME);

        // An event that has a view name produces two hits: a screen view followed by the event.
        if (defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null) {
            sendView(defaultAnalyticsEvent);
        }

        getTrackerOrDefault(trackerName).send(getTransformer().buildEventParams(defaultAnalyticsEvent));
    }

    public GoogleAnalyticsTransformer getTransformer() {
        if (this.transformer == null) {
            this.transformer = new GoogleAnalyticsTransformer();
        }

        return this.transformer;
    }

    /**
     * The default transformer from {@link DefaultAnalyticsEvent} to the Google specific model in order to send analytics.
     */
    public class GoogleAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        @Override
        public Object transformEvent(DefaultAnalyticsEvent AnalyticsEvent) {
            return buildEventParams(AnalyticsEvent);
        }

        @Override
        public Object transformViewEvent(DefaultAnalyticsEvent AnalyticsEvent) {
            return buildScreenViewParams(AnalyticsEvent);
        }

        /**
         * Get the user id of the event for statistics collection.
         */
        public String getUserId(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            // Reads the USER_ID property, which trackLogin sets as "&uid".
            return defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID);
        }

        /**
         * Get the user id to set by google analytics on user logout.
         */
        public String getLogoutUserId(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            // The value used on logout.
            return "";
        }

        /**
         * Use to perform some specific code when a view event.
         */
        public Map<String, String> buildScreenViewParams(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            // Ignores the event, because the screen name is carried by the tracker.
            return new HitBuilders.ScreenViewBuilder().build();
        }

        /**
         * Use to perform some specific code when sending event is needed.
         */
        public Map<String, String> buildEventParams(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            // The three keys are removed so that setAll below copies only the remaining properties
            // as raw hit fields. Category, action and label are read separately through
            // getProperty.
            Map<String, String> properties = defaultAnalyticsEvent.getProperties();

            // Category, action and label are set explicitly on the builder
            properties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY.name());
            properties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name());
            properties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL.name());

            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY))
                    .setAction(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION));

            // Share events are sent without a label.
            if (!"ks_share".equals(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))) {
                // For example, an action of "ks_share" leaves the label unset, and any other
                // action, including null, sets it.
                eventBuilder.setLabel(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL));
            }
            // Applied after the explicit setters, so each remaining property goes into the hit
            // under its own key.
            eventBuilder = eventBuilder.setAll(properties);

            // Dimensions are applied last, just before the hit map is built.
            eventBuilder = applyCustomDimensions(eventBuilder, defaultAnalyticsEvent);
            return eventBuilder.build();
        }


        /**
         * Custom the event hit according to the analytics event dimensions.
         */
        public HitBuilders.EventBuilder applyCustomDimensions(HitBuilders.EventBuilder builder, DefaultAnalyticsEvent event) {
            // The slot numbers are fixed: 1 stat identifier, 2 URL, 3 value, 4 the literal
            // "%played" key, 5 name, 6 store model, 7 locale. Reordering these calls moves values
            // into other dimensions.
            return builder
                    .setCustomDimension(1, event.getProperty(STAT_IDENTIFIER_KEY))
                    .setCustomDimension(2, event.getProperty(URL_KEY))
                    .setCustomDimension(3, event.getProperty(VALUE_KEY))
                    .setCustomDimension(4, event.getProperty("%played"))
                    .setCustomDimension(5, event.getProperty(NAME_KEY))
                    .setCustomDimension(6, event.getProperty(STORE_MODEL_KEY))
                    .setCustomDimension(7, event.getProperty(LOCALE_KEY));
        }
    }
}
