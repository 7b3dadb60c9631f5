/*
 * Singleton that turns push subscription on and off through KioskKitController and keeps the
 * outcome as flags in a private SharedPreferences file. Each subscribe or unsubscribe call passes
 * a listener to KioskKitController. On success or failure that listener updates the stored flags
 * and registers or unregisters a local-broadcast receiver. It then calls the optional per-call
 * callback and passes the event to every PushStateListener in mListeners. While registered, the
 * receiver hands pushes of the RALVAVAN type to a new PushController2. Background download
 * permission is read and written through static PushController2 methods.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvavan.reporting.ErrorReporter;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.ErrorActionListener;
import com.ralvavan.dp.kioskkit.callback.RetryListener;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushController
{

    public interface SubscribeCallback
    {
        void onSuccess();
        void onError(ConnectionError error);
    }

    public interface TopicCallback
    {
        void onSuccess(List<String> topics);
        void onError(@Nullable List<String> topics, ConnectionError error);
    }

    public interface PushStateListener
    {
        void onSubscribed();
        void onUnsubscribed();
        void onError(ConnectionError error);
        void onTopicsSubscribed(List<String> topics);
        void onTopicsFailed(@Nullable List<String> topics, ConnectionError error);
    }

    protected Context mContext;
    /**
     * Listeners told about each outcome; every notify method skips null entries and walks the list
     * in insertion order.
     */
    private List<PushStateListener> mListeners;
    private BroadcastReceiver mPushReceiver;
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static PushController mInstance;

    /**
     * Only the context from the first call builds the controller; contexts passed on later calls
     * are ignored.
     */
    public static PushController getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new PushController(context);
        return mInstance;
    }

    protected PushController(Context context)
    {
        // The application context is kept so the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        mListeners = new ArrayList<PushStateListener>();
        // Restores the broadcast receiver when the stored flag says an earlier subscribe
        // succeeded, so pushes are handled again after the instance is recreated.
        if (isSubscribedToPush(context))
            registerReceiver();
    }

    public boolean isSubscribedToPush(Context context)
    {
        // Defaults to false when the flag was never written.
        return getBooleanPreference(context, "isSubscribedToPush");
    }

    public boolean isCloudConnectEnabled(Context context)
    {
        return PushController2.isBackgroundDownloadAllowed(context);
    }

    public void subscribe()
    {
        subscribe(null);
    }

    /**
     * On failure the flag is stored as false and listeners get onError. On success the flag is
     * stored as true and the receiver is registered before the callback and listeners run, so they
     * already see the new state.
     */
    public void subscribe(@Nullable final PushController.SubscribeCallback callback)
    {
        KioskKitController yourAppliFab = KioskKitController.getInstance(mContext);
        yourAppliFab.subscribeToPush(new ErrorActionListener()
        {
            @Override
            public void onError(ConnectionError connectionError)
            {
                setBooleanPreference(mContext, "isSubscribedToPush", false);
                if (callback != null)
                    callback.onError(connectionError);
                notifyError(connectionError);
            }

            @Override
            public void onSuccess()
            {
                setBooleanPreference(mContext, "isSubscribedToPush", true);
                registerReceiver();
                if (callback != null)
                    callback.onSuccess();
                notifySubscribed();
            }
        });
    }

    public void subscribeTopics(List<String> topics)
    {
        // The cast selects the SubscribeCallback overload, because a bare null would match both
        // two-argument subscribeTopics overloads.
        subscribeTopics(topics, (SubscribeCallback) null);
    }

    public void subscribeTopics(final List<String> topics, @Nullable final PushController.SubscribeCallback callback)
    {
        subscribeTopics(topics, callback, false);
    }

    /**
     * Same flag and receiver handling as subscribe, but listeners get onTopicsFailed or
     * onTopicsSubscribed with the topic list. A failure is also sent to ErrorReporter as a
     * RuntimeException carrying the error description.
     */
    public void subscribeTopics(final List<String> topics, @Nullable final SubscribeCallback callback, boolean forceRegister)
    {
        KioskKitController mAppliFab = KioskKitController.getInstance(mContext);
        mAppliFab.subscribeToPushTopics(topics, new ErrorActionListener()
        {
            @Override
            public void onError(ConnectionError connectionError)
            {
                setBooleanPreference(mContext, "isSubscribedToPush", false);
                if (callback != null)
                    callback.onError(connectionError);
                notifyTopicsFailed(topics, connectionError);
                ErrorReporter.reportException(new RuntimeException(connectionError.getDescription()));
            }

            @Override
            public void onSuccess()
            {
                setBooleanPreference(mContext, "isSubscribedToPush", true);
                registerReceiver();
                if (callback != null)
                    callback.onSuccess();
                notifyTopicsSubscribed(topics);
            }
        });
    }

    /**
     * Both stored flags are cleared whether the request fails or succeeds. Only success also
     * disables background download, unregisters the receiver and notifies onUnsubscribed; a
     * failure notifies onError instead.
     */
    public void unsubscribe()
    {
        KioskKitController mAppliFab = KioskKitController.getInstance(mContext);
        mAppliFab.unsubscribeFromPush(new RetryListener()
        {
            @Override
            public void onError(ConnectionError connectionError)
            {
                setBooleanPreference(mContext, "isSubscribedToPush", false);
                setBooleanPreference(mContext, "isSubscribedToLocalizedPush", false);
                notifyError(connectionError);
            }

            @Override
            public void onSuccess()
            {
                setBooleanPreference(mContext, "isSubscribedToPush", false);
                setBooleanPreference(mContext, "isSubscribedToLocalizedPush", false);
                PushController2.setBackgroundDownloadAllowed(mContext, false);
                unregisterReceiver();
                notifyUnsubscribed();
            }
        });
    }

    // Listens for pushes forwarded through a local broadcast and handles the CloudConnect ones.
    private void registerReceiver()
    {
        // The receiver is built once and reused, so unregisterReceiver removes the same instance
        // that was registered.
        if (mPushReceiver == null)
        {
            mPushReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The extra must be a RemoteMessage stored under PUSH_INTENT_DATA. Pushes not
                    // classified as the RALVAVAN type are ignored.
                    RemoteMessage data = intent.getParcelableExtra("PUSH_INTENT_DATA");
                    Map<String, String> map = data.getData();
                    if (FirebaseUtils.PushType.fromPushData(map).equals(FirebaseUtils.PushType.RALVAVAN))
                    {
                        Log.d("PushController", "CloudConnect PUSH received !");
                        // A fresh PushController2 is built for every matching push and given the
                        // raw data map.
                        PushController2 mPushController = new PushController2(mContext);
                        mPushController.handlePush(map);
                    }
                }
            };
        }
        else
            unregisterReceiver();
        // Listens on the local broadcast manager, so only PUSH_INTENT_RECEIVED broadcasts sent
        // inside this app through LocalBroadcastManager arrive.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mPushReceiver, new IntentFilter("PUSH_INTENT_RECEIVED"));
    }

    private void unregisterReceiver()
    {
        // Removes the single reused receiver instance; this runs on a successful unsubscribe and
        // before re-registration.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPushReceiver);
    }


    /**
     * Changes only the background download permission; the subscription flags and the receiver are
     * left as they are.
     */
    public void setCloudConnectEnabled(boolean newState)
    {
        PushController2.setBackgroundDownloadAllowed(mContext, newState);
    }

    /**
     * Unlike the other topic overloads, a failure leaves the stored flag unchanged. Success also
     * sets background download to whether any topic was given: a null or empty list stores false,
     * and a list of two topics stores true.
     */
    @Deprecated
    public void subscribeTopics(final List<String> topics, @Nullable final TopicCallback callback)
    {
        KioskKitController mAppliFab = KioskKitController.getInstance(mContext);
        mAppliFab.subscribeToPushTopics(topics, new ErrorActionListener()
        {
            @Override
            public void onError(ConnectionError connectionError)
            {
                if (callback != null)
                    callback.onError(topics, connectionError);
                notifyTopicsFailed(topics, connectionError);
            }

            @Override
            public void onSuccess()
            {
                setBooleanPreference(mContext, "isSubscribedToPush", true);
                boolean newState = topics != null && !topics.isEmpty();
                PushController2.setBackgroundDownloadAllowed(mContext, newState);
                registerReceiver();
                if (callback != null)
                    callback.onSuccess(topics);
                notifyTopicsSubscribed(topics);
            }
        });
    }

    private boolean getBooleanPreference(Context context, String key)
    {
        // All flags share one private preferences file used by the get, has and set helpers.
        SharedPreferences preferences = context.getSharedPreferences("KioskWidgetPushControllerSharedPrefs", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public boolean hasPreference(Context context, String key)
    {
        SharedPreferences preferences = context.getSharedPreferences("KioskWidgetPushControllerSharedPrefs", Context.MODE_PRIVATE);
        // Distinguishes a flag stored as false from one never written, which getBooleanPreference
        // cannot do because it defaults to false.
        return preferences.contains(key);
    }

    private void setBooleanPreference(Context context, String key, boolean value)
    {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        preferences = context.getSharedPreferences("KioskWidgetPushControllerSharedPrefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns once the change is saved, so the next read sees
        // the new value.
        editor.commit();
    }

    private void notifyUnsubscribed()
    {
        for (PushStateListener listener : mListeners)
        {
            if (listener != null)
                listener.onUnsubscribed();
        }
    }

    private void notifySubscribed()
    {
        for (PushStateListener listener : mListeners)
        {
            if (listener != null)
                listener.onSubscribed();
        }
    }

    private void notifyTopicsFailed(@Nullable List<String> topics, ConnectionError error)
    {
        for (PushStateListener listener : mListeners)
        {
            if (listener != null)
                listener.onTopicsFailed(topics, error);
        }
    }

    private void notifyError(ConnectionError error)
    {
        for (PushStateListener listener : mListeners)
        {
            if (listener != null)
                listener.onError(error);
        }
    }

    private void notifyTopicsSubscribed(List<String> topics)
    {
        for (PushStateListener listener : mListeners)
        {
            if (listener != null)
                listener.onTopicsSubscribed(topics);
        }
    }
}
