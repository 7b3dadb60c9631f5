/*
 * Connects the analytics dispatcher to the Adjust SDK. The constructor reads an app token from
 * resources, and only when that token is non-empty does it start Adjust in production or sandbox
 * mode and register activity callbacks that forward resume and pause to Adjust. The four dispatch
 * methods send nothing themselves. The only product here is the lazily created transformer, which
 * turns a DefaultAnalyticsEvent into an AdjustEvent: views are keyed by the view name, and events
 * are keyed by the category, with action and label attached.
 */
package com.ralvavan.adjustanalyticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;

/**
 * The Adjust implementation {@link AnalyticsDispatcherInterface.AnalyticsControllerInterface} to provide the ability to send events to Adjust.
 */
public class AdjustAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface {

    protected Context context;
    private AdjustAnalyticsTransformer transformer;
    /**
     * Read once in the constructor. When it is empty, Adjust is never started and no lifecycle
     * callbacks are registered.
     */
    protected String appToken;

    /**
     * Constructor
     */
    public AdjustAnalyticsController(Context context) {
        this.context = context;
        this.appToken = context.getResources().getString(AdjustAnalyticsResources.StringResources.adjust_analytics_default_app_token);

        // A missing or empty token leaves the whole SDK setup out, so no later
        // Adjust.onResume/onPause calls come from this class.
        if (!TextUtils.isEmpty(appToken)) {
            boolean isProd = context.getResources().getBoolean(AdjustAnalyticsResources.BooleanResources.adjust_analytics_prod_environment);
            // For example, a resource value of true selects ENVIRONMENT_PRODUCTION and false
            // selects ENVIRONMENT_SANDBOX.
            String environment = isProd ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
            AdjustConfig config = new AdjustConfig(context, appToken, environment);
            // Debug logging is set whichever environment was chosen above.
            config.setLogLevel(LogLevel.DEBUG);
            // Adjust is started before the callbacks are registered, so the first forwarded resume
            // reaches a configured SDK. The cast assumes the application context is the
            // Application object.
            Adjust.onCreate(config);
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
    }

    @Override
    public AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface buildEventTransformer() {
        // Hands out the one cached transformer, so repeated calls return the same instance.
        return getTransformer();
    }

    /**
     * This class never calls Adjust tracking itself, so login, logout, view and event calls have
     * no effect on Adjust here.
     */
    @Override
    public void trackLogin(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        // NO OP
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        // NO OP
    }

    @Override
    public void sendView(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        // NO OP
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        // NO OP
    }

    public AdjustAnalyticsTransformer getTransformer() {
        // Created on the first call and reused afterwards.
        if (this.transformer == null) {
            this.transformer = new AdjustAnalyticsTransformer();
        }

        return this.transformer;
    }

    /**
     * The default transformer from {@link DefaultAnalyticsEvent} to the Adjust specific model in order to send analytics.
     */
    public class AdjustAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        @Override
        public Object transformEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            return buildEventHit(defaultAnalyticsEvent);
        }

        @Override
        public Object transformViewEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            return buildViewHit(defaultAnalyticsEvent);
        }

        /**
         * Use to perform some specific code when a view event.
         */
        public AdjustEvent buildViewHit(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            // The VIEW_NAME property becomes the Adjust event token, and no other property is
            // attached.
            return new AdjustEvent(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
        }

        /**
         * Use to perform some specific code when sending event is needed.
         */
        public AdjustEvent buildEventHit(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            // The CATEGORY property is the event token. ACTION and LABEL are then passed to the
            // event's a method under their enum names, for example the key "ACTION" with the
            // action value.
            final AdjustEvent event = new AdjustEvent(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY));
            event.a(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION));
            event.a(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL));
            return event;
        }
    }

    /**
     * Static, so it holds no reference to the controller. Only resume and pause reach Adjust, and
     * every other lifecycle step is ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) { } // NO OP

        @Override
        public void onActivityStarted(Activity activity) { } // NO OP

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) { } // NO OP

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { } // NO OP

        @Override
        public void onActivityDestroyed(Activity activity) { } // NO OP
    }
}
