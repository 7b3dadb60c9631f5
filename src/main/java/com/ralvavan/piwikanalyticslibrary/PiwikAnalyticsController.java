package com.ralvavan.piwikanalyticslibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;

import java.util.HashMap;

import org.piwik.sdk.b_2;
import org.piwik.sdk.c;
import org.piwik.sdk.d;
import org.piwik.sdk.e;
import org.piwik.sdk.f;

/**
 * This class is used to send command to the analytics server
 */
public class PiwikAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface {

    /**
     * Keyed by the domain with the site ID appended, e.g. "stats.example.org" and 3 give
     * "stats.example.org3". Login and logout go to every tracker stored here.
     */
    protected HashMap<String, e> trackers = new HashMap<String, e>();

    protected Context context;
    protected String defaultDomain;
    protected int defaultSiteId;

    //This transformer is used to transform the analytics event to piwik track object
    protected PiwikAnalyticsTransformer transformer;

    /**
     * Constructor
     * @param context a Context
     */
    public PiwikAnalyticsController(Context context) {

        this.context = context;

        defaultDomain = this.context.getResources().getString(PiwikResourceIds.PiwikStringIds.piwik_analytics_default_domain);
        try {
            defaultSiteId = Integer.parseInt(this.context.getResources().getString(PiwikResourceIds.PiwikStringIds.piwik_analytics_default_site_id));
        }
        catch (NumberFormatException e) {
            // Appending "" logs a null message as the text "null" instead of passing null. In that
            // case defaultSiteId keeps its field default of 0.
            Log.w("PiwikAnController", e.getMessage() + "");
        }

        // Creates and caches the default tracker straight away. trackLogin and trackLogOut only
        // walk trackers already in the map, so this is what lets them reach the default one.
        getDefaultTracker();
    }

    /**
     * Get or create the piwik tracker for the given domain and site ID
     * @param domain the domain
     * @param siteId the site ID
     * @return the piwik tracker, or null if it could not be created
     */
    synchronized public e getTracker(String domain, int siteId) {
        // Synchronized so two threads cannot both create a tracker for the same key. If creation
        // throws, nothing is cached and null is returned, so the next call tries again.
        e tracker = null;
        try {
            if (!trackers.containsKey(domain + siteId)) {
                tracker = b_2.a(context).a(f.a(domain, siteId));
                trackers.put(domain + siteId, tracker);
            }
            tracker = trackers.get(domain + siteId);
        }
        catch (Exception e) {
            e.printStackTrace();
            tracker = null;
        }
        return tracker;
    }

    /**
     * Init the piwik tracker for the defaultSiteId and the defaultDomain
     * @return the piwik tracker
     */
    synchronized e getDefaultTracker() {
        return getTracker(defaultDomain, defaultSiteId);
    }

    @Override
    public AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface buildEventTransformer() {
        return getTransformer();
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent session) {
        for (String domain : trackers.keySet()) {
            e tracker = trackers.get(domain);
            tracker.a(getTransformer().getUserId(session));
        }
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent session) {
        for (String domain : trackers.keySet()) {
            e tracker = trackers.get(domain);
            tracker.a(getTransformer().getLogOutPayload(session));
        }
    }

    @Override
    public void sendView(DefaultAnalyticsEvent viewEvent) {
        String path = viewEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH);
        String viewName = viewEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME);
        e tracker = getDefaultTracker();
        // The tracker only decides whether anything is sent. With viewName "Library" and path
        // "issues" the view is "Library issues"; with an empty path it is just "Library".
        if (tracker != null)
            org.piwik.sdk.extra.b_2.a().a(TextUtils.isEmpty(path) ? viewName : viewName + " " + path);
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent analyticsEvent) {
        // An event that has a view name produces two hits: the view first, then the event.
        if (analyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME)!= null)
            sendView(analyticsEvent);

        // Skipped without error when the default tracker could not be created.
        e tracker = getDefaultTracker();
        if (tracker != null)
            tracker.a(getTransformer().buildEventData(analyticsEvent));
    }

    /**
     * Created on first use and then reused for every later call.
     */
    public PiwikAnalyticsTransformer getTransformer() {
        if (transformer == null)
            transformer = new PiwikAnalyticsTransformer();

        return transformer;
    }

    public class PiwikAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        @Override
        public Object transformEvent(DefaultAnalyticsEvent eventData) {
            return buildEventData(eventData);
        }

        @Override
        public Object transformViewEvent(DefaultAnalyticsEvent viewData) {
            return buildViewEvent(viewData);
        }

        /**
         * Get the piwik user id
         * @param userData the user data
         * @return the piwik user id
         */
        public String getUserId(DefaultAnalyticsEvent userData) {
            return userData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID);
        }

        /**
         * Get the logout payload
         * @param logoutData the data when the user logout
         * @return an empty string
         */
        public String getLogOutPayload(DefaultAnalyticsEvent logoutData) {
            return "";
        }

        /**
         * Build the view data
         * @param viewData the view event
         * @return the track
         */
        public d buildViewEvent(DefaultAnalyticsEvent viewData) {
            String path = viewData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH);
            String viewName = viewData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME);
            return new d()
                    .a(c.URL_PATH, TextUtils.isEmpty(path) ? viewName : viewName + " " + path)
                    .a(c.ACTION_NAME, viewName);
        }

        /**
         * Build the event data
         * @param eventData the analytics event
         * @return the track
         */
        public d buildEventData(DefaultAnalyticsEvent eventData) {
            d eventTracker;
            String action = eventData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION);
            String name = eventData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME);
            // Suffixes are added only when non-empty. For example, action "open" with name "issue"
            // gives "open_issue", and label "cover" with identifier "42", no URL and value "1"
            // gives "cover_42_1". A null base followed by a suffix becomes "null_...".
            if (!TextUtils.isEmpty(name))
                action += "_" + name;
            String label = eventData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL);
            String statIdentifiant = eventData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER);
            if (!TextUtils.isEmpty(statIdentifiant))
                label += "_" + statIdentifiant;
            String url = eventData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL);
            if (!TextUtils.isEmpty(url))
                label += "_" + url;
            String value = eventData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE);
            if (!TextUtils.isEmpty(value))
                label += "_" + value;
            eventTracker = new d().a(c.EVENT_CATEGORY, eventData.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY))
                    .a(c.EVENT_ACTION, action)
                    .a(c.EVENT_NAME, label);
            return eventTracker;
        }
    }
}
