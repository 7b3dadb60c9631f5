/*
 * Stand-in for Firebase's FirebaseInstanceId (the Firebase SDK is not in the build; no Google
 * servers here): the device's push token. The token is made on this machine the first time it is
 * asked for (random, as the service makes one per install) and kept in the app's own preferences,
 * so it lasts until the app's data is cleared; nothing is sent anywhere.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    /** The push token of this install, made on first use. */
    public synchronized String getToken() {
        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            preferences.edit().putString("token", token).commit();
        }
        return token;
    }
}
