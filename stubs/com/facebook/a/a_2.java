/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger), under
 * the obfuscated name the app calls (not served): records what it is given and sends nothing.
 */
package com.facebook.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {
    /** The calls received, in order: "activate <activity>", "deactivate <activity>", "log <name> <params>". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private a_2() {
    }

    /** Creates a logger (newLogger). */
    public static a_2 c(Context context) {
        return new a_2();
    }

    /** The app has come to the foreground (activateApp). */
    public static void a(Activity activity) {
        CALLS.add("activate " + activity.getClass().getName());
    }

    /** The app has gone to the background (deactivateApp). */
    public static void b(Activity activity) {
        CALLS.add("deactivate " + activity.getClass().getName());
    }

    /** Logs an event with its parameters (logEvent). */
    public void a(String eventName, Bundle parameters) {
        CALLS.add("log " + eventName + " " + parameters);
    }
}
