package com.ralvavan.analyticsmanagerlibrary;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics dispatcher. It creates one controller for each class named in the string
 * array resource {@code analytics_controllers_classes} (each with a constructor taking a
 * Context), once tracking is enabled, and hands every view and event to all of them while it is.
 */
public class AnalyticsDispatcherImpl implements AnalyticsDispatcherInterface
{
    /**
     * The user's analytics opt-in, process-wide: while false, nothing reaches the controllers. Set
     * by the analytics settings.
     */
    public static boolean sAppTrackingEnable = true;

    protected Context context;

    protected List<AnalyticsControllerInterface<?>> controllers = new ArrayList<AnalyticsControllerInterface<?>>();

    private boolean built;

    public AnalyticsDispatcherImpl(Context context)
    {
        this.context = context;
    }

    /**
     * The controllers, built on the first dispatch while the user is opted in: building one starts
     * its vendor's session (Adjust, Localytics), which an opted-out user must not get.
     */
    protected List<AnalyticsControllerInterface<?>> controllers()
    {
        if (built)
        {
            return controllers;
        }
        built = true;
        int arrayId = context.getResources().getIdentifier("analytics_controllers_classes", "array", context.getPackageName());
        String[] classNames = arrayId != 0 ? context.getResources().getStringArray(arrayId) : new String[0];
        for (String className : classNames)
        {
            // A controller that can't be loaded or built is logged and skipped; the others still
            // get the events.
            try
            {
                Class<?> controllerClass = Class.forName(className);
                controllers.add((AnalyticsControllerInterface<?>) controllerClass.getConstructor(Context.class).newInstance(context));
            }
            catch (Exception e)
            {
                Log.e("AnalyticsDispatcher", "Can't create the analytics controller " + className, e);
            }
        }
        return controllers;
    }

    @Override
    public AnalyticsDispatcherInterface getTracker()
    {
        return this;
    }

    @Override
    public void sendView(String viewName)
    {
        if (sAppTrackingEnable)
        {
            DefaultAnalyticsEvent event = new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME, viewName);
            for (AnalyticsControllerInterface<?> controller : controllers())
            {
                controller.sendView(event);
            }
        }
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent event)
    {
        if (sAppTrackingEnable)
        {
            for (AnalyticsControllerInterface<?> controller : controllers())
            {
                controller.sendEvent(event);
            }
        }
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent event)
    {
        if (sAppTrackingEnable)
        {
            for (AnalyticsControllerInterface<?> controller : controllers())
            {
                controller.trackLogin(event);
            }
        }
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent event)
    {
        if (sAppTrackingEnable)
        {
            for (AnalyticsControllerInterface<?> controller : controllers())
            {
                controller.trackLogOut(event);
            }
        }
    }
}
