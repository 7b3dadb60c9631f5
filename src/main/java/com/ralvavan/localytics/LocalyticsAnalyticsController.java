/*
 * Bridges the app's generic analytics events to the Localytics SDK. The constructor starts the SDK
 * with the app key resource and gives it the Firebase push token when a non-empty one comes back.
 * It also listens for local "PUSH_INTENT_RECEIVED" broadcasts so that Localytics pushes reach the
 * SDK. Tracking calls go through the inner LocalyticsEventsTransformer, which matches each event
 * on its ACTION property. Purchases, checkouts, searches and shares go to the SDK's own methods,
 * and other known actions are tagged as named events whose attributes LocalyticsEventMapper
 * builds.
 */
package com.ralvavan.localytics;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface.AnalyticsControllerInterface;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent.AnalyticsPropertyKeys;
import com.ralvavan.localytics.LocalyticsEventMapper.LocalyticsEvent;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.localytics.android.Customer;
import com.localytics.android.Localytics;

import java.util.Map;

import static com.ralvavan.localytics.LocalyticsEventMapper.issueKey;
import static com.ralvavan.localytics.LocalyticsEventMapper.labelKey;
import static com.ralvavan.localytics.LocalyticsEventMapper.nameKey;
import static com.ralvavan.localytics.LocalyticsEventMapper.titleKey;
import static com.ralvavan.localytics.LocalyticsEventMapper.valueKey;

public class LocalyticsAnalyticsController implements AnalyticsControllerInterface
{

    /**
     * Holds the application context rather than the one passed in, so a shorter-lived context such
     * as an activity is not kept alive by the controller.
     */
    public Context context;
    /**
     * Set once the first view has been reported, so the marker screen in transformViewEvent is
     * sent once per controller instance; it is kept in memory only and starts false for each new
     * controller.
     */
    private boolean firstEventSent;
    /**
     * Created once here and reused by every tracking call; the inner class reads and sets
     * firstEventSent on this controller.
     */
    private LocalyticsEventsTransformer eventsTransformer;

    public LocalyticsAnalyticsController(final Context context)
    {
        firstEventSent = false;

        Log.d("LocalyticsController", "Localytics : registering to push messaging ... ");

        this.context = context.getApplicationContext();

        eventsTransformer = new LocalyticsEventsTransformer();

        // The cast needs the application context to be an Application, which getApplicationContext
        // gives in a standard app; the SDK is set up before any push token or push message is
        // handed to it below.
        Localytics.autoIntegrate((Application) this.context,
                this.context.getResources().getString(R.string.localytics_analytics_default_app_key));
        Localytics.setLoggingEnabled(false);
        // Only a non-empty token is registered with Localytics; a null or empty token is dropped
        // without a log line.
        FirebaseUtils.getToken(context, new FirebaseUtils.FirebaseListener()
        {
            @Override
            public void onTokenReceived(String token, @Nullable FirebaseApp firebaseApp)
            {
                if (!TextUtils.isEmpty(token))
                {
                    Log.d("LocalyticsController", "Localytics : sending Firebase token : " + token);

                    Localytics.setPushRegistrationId(token);
                }
            }
        });
        // Pushes arrive as local broadcasts carrying a RemoteMessage under "PUSH_INTENT_DATA";
        // only those whose payload FirebaseUtils classifies as LOCALYTICS are turned into a Bundle
        // and forwarded, and other push types are ignored here.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                RemoteMessage remoteMessage = intent.getParcelableExtra("PUSH_INTENT_DATA");
                Map<String, String> data = remoteMessage.getData();

                if (FirebaseUtils.PushType.fromPushData(data).equals(FirebaseUtils.PushType.LOCALYTICS))
                {
                    Log.d("LocalyticsController", "Localytics PUSH received !");
                    Localytics.handlePushNotificationReceived(toBundle(data));
                }
            }
        }, new IntentFilter("PUSH_INTENT_RECEIVED"));
    }

    private Bundle toBundle(@Nullable final Map<String, String> mapData)
    {
        // Copies every entry as a string extra into a Bundle sized to the map; a null map gives an
        // empty Bundle, so the SDK still receives a non-null argument.
        final Bundle bundle = new Bundle(mapData != null ? mapData.size() : 0);
        if (mapData != null) {
            for (Map.Entry<String, String> entry : mapData.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    @Override
    public AnalyticsEventTransformerInterface buildEventTransformer()
    {
        // Returns the shared transformer rather than a new one, so the first-view flag holds
        // across all callers.
        return getEventsTransformer();
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent pDefaultAnalyticsEvent)
    {
        // The customer id is the event's USER_ID property; "Native" is passed as the login method
        // and no extra attributes are sent.
        Customer customer = new Customer.Builder().setCustomerId(getEventsTransformer().getUserId(pDefaultAnalyticsEvent)).build();
        Localytics.tagCustomerLoggedIn(customer, "Native", null);
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent pDefaultAnalyticsEvent)
    {
        // The event is not read; the logout is tagged without attributes.
        Localytics.tagCustomerLoggedOut(null);
    }

    @Override
    public void sendView(DefaultAnalyticsEvent defaultAnalyticsEvent)
    {
        // transformViewEvent always returns null, and that result is dropped here.
        getEventsTransformer().transformViewEvent(defaultAnalyticsEvent);
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent pDefaultAnalyticsEvent)
    {
        // tagEvent decides from the ACTION property which SDK call, if any, is made.
        getEventsTransformer().tagEvent(pDefaultAnalyticsEvent);
    }


    public LocalyticsEventsTransformer getEventsTransformer()
    {
        return eventsTransformer;
    }

    public class LocalyticsEventsTransformer implements AnalyticsEventTransformerInterface
    {
        @Override
        public Object transformEvent(DefaultAnalyticsEvent pDefaultAnalyticsEvent)
        {
            // Delegates to tagEvent, so the returned object is null in every case.
            return tagEvent(pDefaultAnalyticsEvent);
        }

        public String getUserId(DefaultAnalyticsEvent pDefaultAnalyticsEvent)
        {
            return pDefaultAnalyticsEvent.getProperty(AnalyticsPropertyKeys.USER_ID);
        }

        @Override
        public Object transformViewEvent(DefaultAnalyticsEvent defaultAnalyticsEvent)
        {
            // Before this controller's first real screen, a "_isFirstEventSent" screen is tagged
            // once, so it always comes before the first view name in the SDK's screen sequence.
            if (!firstEventSent)
            {
                Localytics.tagScreen("_isFirstEventSent");
                firstEventSent = true;
            }
            // VIEW_NAME is sent as given, with no check for a missing or empty value.
            Localytics.tagScreen(defaultAnalyticsEvent.getProperty(AnalyticsPropertyKeys.VIEW_NAME));
            return null;

        }

        /**
         * Checks ACTION against four special cases first, then against any other action known to
         * LocalyticsEvent; an action not found there tags nothing. Every path returns null.
         */
        public Map<String, String> tagEvent(DefaultAnalyticsEvent defaultAnalyticsEvent)
        {
            String attributeAction = defaultAnalyticsEvent.getProperty(AnalyticsPropertyKeys.ACTION);

            if ("ks_purchase".equals(attributeAction))
            {
                // A missing or empty VALUE counts as zero; otherwise the value is read as a
                // decimal amount and sent in hundredths, e.g. "4.99" becomes 499. A non-numeric
                // value makes parseDouble throw NumberFormatException, which is not caught here.
                String storeItemValue = "0";
                if (!TextUtils.isEmpty(defaultAnalyticsEvent.getProperty(valueKey)))
                {
                    storeItemValue = defaultAnalyticsEvent.getProperty(valueKey);
                }

                Localytics.tagPurchased(defaultAnalyticsEvent.getProperty(titleKey),
                        defaultAnalyticsEvent.getProperty(issueKey),
                        defaultAnalyticsEvent.getProperty(nameKey),
                        Math.round(Double.parseDouble(storeItemValue) * 100),
                        LocalyticsEventMapper.getEventAttributes(defaultAnalyticsEvent));
            }
            else if ("ks_purchase_success".equals(attributeAction))
            {
                String storeItemValue = "0";
                if (!TextUtils.isEmpty(defaultAnalyticsEvent.getProperty(valueKey)))
                {
                    storeItemValue = defaultAnalyticsEvent.getProperty(valueKey);
                }

                // Uses the same hundredths conversion as ks_purchase, with the item count fixed at
                // 1.
                Localytics.tagCompletedCheckout(Math.round(Double.parseDouble(storeItemValue) * 100), 1L,
                        LocalyticsEventMapper.getEventAttributes(defaultAnalyticsEvent));
            }
            else if ("vsh_search_request".equals(attributeAction))
            {
                // The count argument is read from the "%played" property; when it is missing or
                // not a whole number, no count is sent.
                Long searchCount = null;
                try
                {
                    searchCount = Long.parseLong(defaultAnalyticsEvent.getProperty("%played"));
                }
                catch (NumberFormatException e)
                {
                    Log.d("LocalyticsController", "Localytics : no search count in event");
                }
                // The LABEL property supplies the search terms, and an empty string is passed as
                // the second argument.
                Localytics.tagSearched(defaultAnalyticsEvent.getProperty(labelKey),
                        "",
                        searchCount,
                        LocalyticsEventMapper.getEventAttributes(defaultAnalyticsEvent));
            }
            else if ("ks_share".equals(attributeAction))
            {
                String titleName = defaultAnalyticsEvent.getProperty(titleKey);
                String issueName = defaultAnalyticsEvent.getProperty(issueKey);
                // A missing title or issue is replaced by "Application". The content type is
                // "Issue" when an issue is present, else "Title" when a title is, else
                // "Application"; e.g. title "Mag" with no issue sends ("Mag", "Application",
                // "Title", ...). The attribute map is empty because ks_share has no attribute
                // mapping.
                Localytics.tagShared(!TextUtils.isEmpty(titleName) ? titleName : "Application",
                        !TextUtils.isEmpty(issueName) ? issueName : "Application",
                        !TextUtils.isEmpty(issueName) ? "Issue" :
                                !TextUtils.isEmpty(titleName) ? "Title" : "Application",
                        defaultAnalyticsEvent.getProperty(nameKey),
                        LocalyticsEventMapper.getEventAttributes(defaultAnalyticsEvent));
            }
            else if (LocalyticsEvent.fromName(defaultAnalyticsEvent.getProperty(AnalyticsPropertyKeys.ACTION)) != LocalyticsEvent.unknown)
            {
                // A read event with both title and issue is also reported as a content view
                if ("ks_read".equals(defaultAnalyticsEvent.getProperty(AnalyticsPropertyKeys.ACTION)))
                {
                    String titleName = defaultAnalyticsEvent.getProperty(titleKey);
                    String issueName = defaultAnalyticsEvent.getProperty(issueKey);

                    if (!TextUtils.isEmpty(titleName) && !TextUtils.isEmpty(issueName))
                    {
                        // Re-reads the title and issue from the event, passes VALUE as the third
                        // argument and sends no attributes.
                        Localytics.tagContentViewed(defaultAnalyticsEvent.getProperty(titleKey),
                                defaultAnalyticsEvent.getProperty(issueKey),
                                defaultAnalyticsEvent.getProperty(valueKey),
                                null
                        );
                    }
                }
                // If the event has been well mapped (otherwise nothing will happen) :
                Localytics.tagEvent(LocalyticsEventMapper.getEventName(defaultAnalyticsEvent),
                        LocalyticsEventMapper.getEventAttributes(defaultAnalyticsEvent));
            }
            return null;
        }
    }
}
