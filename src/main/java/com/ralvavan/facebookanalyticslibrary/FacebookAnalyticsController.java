/*
 * Forwards analytics views and events to a logger object from the com.facebook package, turning
 * each event into a sanitized name plus a Bundle built by the inner transformer. The constructor
 * reads the configured app id and, when it is not empty, registers an activity lifecycle tracker
 * on the Application. When the configured activity is created, the tracker runs the package's
 * static setup calls and then creates the logger through initLogger. Until then facebookLogger
 * stays null, and sendView and sendEvent log nothing.
 */
package com.ralvavan.facebookanalyticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.facebook.i_2;
import com.facebook.p;

public class FacebookAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface
{
    protected Context context;
    protected String appId;
    /**
     * Null until initLogger runs. sendView and sendEvent check it, so events sent before then are
     * dropped, not queued.
     */
    protected com.facebook.a.a_2 facebookLogger;
    protected FacebookAnalyticsTransformer transformer;


    @Override
    public AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface buildEventTransformer()
    {
        return getTransformer();
    }

    public FacebookAnalyticsController(Context context)
    {
        this.context = context;
        appId = this.context.getResources().getString(ResourceIds.StringIds.facebook_analytics_default_app_id);


        // Each controller registers its own tracker, and that tracker sets this controller's
        // logger. With an empty app id nothing is registered, and the logger is set only if
        // initLogger is called directly.
        if (!TextUtils.isEmpty(appId))
        {
            // add activity lifecycle callback to get activity lifecycle events
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    public void initLogger()
    {
        facebookLogger = com.facebook.a.a_2.c(context);
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent event)
    {

    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent event)
    {

    }

    @Override
    public void sendView(DefaultAnalyticsEvent event)
    {
        if (facebookLogger != null)
        {
            // in this case, view is just a facebook event
            String eventName = event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME);
            String eventNameSanitized = sanitizeName(eventName);

            facebookLogger.a(eventNameSanitized, getTransformer().createViewBundle(event));
        }
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent event)
    {
        // first register a view
        if(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null)
        {
            sendView(event);
        }

        if(facebookLogger != null)
        {
            String actionName = event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION);
            String actionNameSanitized = sanitizeName(actionName);

            facebookLogger.a(actionNameSanitized, getTransformer().createEventBundle(event));
        }

    }

    /**
     * Replaces every character other than letters, digits and spaces with '-', and shortens names
     * longer than 40 characters to their first and last 20 characters.
     * @param eventName
     * @return
     */
    public String sanitizeName(String eventName)
    {
        // Null or empty input returns this single space rather than an empty string.
        String response = " ";

        if(!TextUtils.isEmpty(eventName))
        {
            int actualLength = eventName.length();
            String service;
            // Trimming comes before replacement, so the limit counts raw characters. A
            // 45-character name keeps characters 0-19 and 25-44, giving 40, while a name of
            // exactly 40 is kept whole.
            if(40 < actualLength)
            {
                int halfSize = 20;
                String beginning = eventName.substring(0, halfSize);
                String end = eventName.substring(actualLength - halfSize, actualLength);
                service = beginning + end;
            }
            else
            {
                service = eventName;
            }

            // Each disallowed character becomes one '-', so 'home/settings_v2' becomes
            // 'home-settings-v2' and the length stays the same.
            response = service.replaceAll("[^A-Za-z0-9 ]", "-");
        }

        return response;
    }

    public FacebookAnalyticsTransformer getTransformer()
    {
        // Created on first use by buildEventTransformer, sendView or sendEvent, then reused.
        if(transformer == null)
        {
            transformer = new FacebookAnalyticsTransformer();
        }

        return transformer;
    }

    public class FacebookAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface
    {

        @Override
        public Object transformEvent(DefaultAnalyticsEvent event)
        {
            return createEventBundle(event);
        }

        @Override
        public Object transformViewEvent(DefaultAnalyticsEvent event)
        {
            return createViewBundle(event);
        }

        public Bundle createViewBundle(DefaultAnalyticsEvent event)
        {
            Bundle bundle = new Bundle();
            // The key is the enum constant's name, "VIEW_PATH". A missing property is stored as a
            // null value.
            bundle.putString(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH.name(), event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH));

            return bundle;
        }

        public Bundle createEventBundle(DefaultAnalyticsEvent event)
        {
            Bundle bundle = new Bundle();
            // The action is sanitized here as well as for the event name in sendEvent, so the
            // bundle value matches the logged name.
            bundle.putString("analytics-action", sanitizeName(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION)));
            return bundle;
        }
    }


    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks
    {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // Only the activity whose fully qualified class name equals the
            // facebook_analytics_activity_to_track string triggers setup; every other activity is
            // ignored.
            String activityName = activity.getComponentName().getClassName();
            String activityToTrack = activity.getResources().getString(ResourceIds.StringIds.facebook_analytics_activity_to_track);

            if (activityName.equals(activityToTrack))
            {
                com.facebook.a.a_2.a(activity);

                i_2.a(true);
                i_2.a(p.APP_EVENTS);

                // Runs after the static calls above, each time that activity is created, so a
                // recreated activity replaces facebookLogger with a new one.
                initLogger();
            }

        }

        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        @Override
        public void onActivityResumed(Activity activity)
        {

        }

        @Override
        public void onActivityPaused(Activity activity)
        {

        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            String activityName = activity.getComponentName().getClassName();
            String activityToTrack = activity.getResources().getString(ResourceIds.StringIds.facebook_analytics_activity_to_track);

            if (activityName.equals(activityToTrack))
            {
                // Runs when the same configured activity stops, matched by the same class-name
                // comparison as in onActivityCreated.
                com.facebook.a.a_2.b(activity);
            }


        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {

        }
    }
}
