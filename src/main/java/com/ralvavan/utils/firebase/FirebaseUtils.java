package com.ralvavan.utils.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

/**
 * The push token of the device (from the push service's instance id) and the kinds of push message.
 */
public class FirebaseUtils {

    /**
     * Receives the push token.
     */
    public interface FirebaseListener {
        /**
         * @param token the token, or null when the device has none
         * @param firebaseApp the app it belongs to, or null
         */
        void onTokenReceived(@Nullable String token, @Nullable FirebaseApp firebaseApp);
    }

    /**
     * Who a push message comes from.
     */
    public enum PushType {
        /** Localytics campaigns: their payload holds the "ll" key. */
        LOCALYTICS,
        /** The kiosk's own pushes: an "aps" payload, or the test form with a "message". */
        RALVAVAN,
        /** Anything else. */
        UNKNOWN;

        public static PushType fromPushData(Map<String, String> data) {
            if (data == null) {
                return UNKNOWN;
            }
            if (data.containsKey("ll")) {
                return LOCALYTICS;
            }
            if (data.containsKey("aps") || data.containsKey("message")) {
                return RALVAVAN;
            }
            return UNKNOWN;
        }
    }

    /**
     * Gives the push token to the listener on the main thread.
     */
    public static void getToken(Context context, final FirebaseListener listener) {
        final FirebaseApp app = FirebaseApp.initializeApp(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenReceived(FirebaseInstanceId.getInstance(app).getToken(), app);
            }
        });
    }
}
