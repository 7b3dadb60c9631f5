/*
 * Stand-in for the Flurry Analytics SDK (FlurryAgent), under the obfuscated names the app calls
 * (not served): records the sessions, page views and events, and sends nothing.
 */
package com.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class a_2 {
    /** The calls received, in order: "start <key>", "end", "page <name>", "event <name> <params>". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static boolean logEnabled;
    private static int logLevel;
    private static boolean option1;
    private static boolean option2;
    private static boolean option3;
    private static String session;

    /** Ends the session (onEndSession). */
    public static void a(Context context) {
        if (session != null) {
            CALLS.add("end");
            session = null;
        }
    }

    /** Turns the SDK's logs on or off. */
    public static void a(boolean enabled) {
        logEnabled = enabled;
    }

    /** Sets the SDK's log level. */
    public static void a(int level) {
        logLevel = level;
    }

    /** One of the session options the app turns on (through b, c and d). */
    public static void b(boolean enabled) {
        option1 = enabled;
    }

    public static void c(boolean enabled) {
        option2 = enabled;
    }

    public static void d(boolean enabled) {
        option3 = enabled;
    }

    /** Starts a session with the app's key (onStartSession). */
    public static void a(Context context, String apiKey) {
        session = apiKey;
        CALLS.add("start " + apiKey);
    }

    /** A page view (onPageView / logEvent of a page). */
    public static void a(String page) {
        CALLS.add("page " + page);
    }

    /** An event with its parameters (logEvent). */
    public static void a(String eventName, Map<String, String> params) {
        CALLS.add("event " + eventName + " " + params);
    }
}
