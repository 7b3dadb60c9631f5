/*
 * Stand-in for Firebase Cloud Messaging's push service (not served: no Google servers here). Each
 * push it is started with (the push's data pairs as the intent's extras) goes to the app's push
 * receivers as the code receives pushes: a local broadcast "PUSH_INTENT_RECEIVED" carrying the
 * RemoteMessage in "PUSH_INTENT_DATA" (PushController, LocalyticsAnalyticsController).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Hands the push on to the app's push receivers.
     */
    public void onMessageReceived(RemoteMessage message) {
        Intent received = new Intent("PUSH_INTENT_RECEIVED");
        received.putExtra("PUSH_INTENT_DATA", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(received);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
