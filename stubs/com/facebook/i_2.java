/*
 * Stand-in for the Facebook SDK's settings (com.facebook.FacebookSdk), under the obfuscated name
 * the app calls (not served).
 */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class i_2 {
    private static boolean debugEnabled;
    private static final Set<p> loggingBehaviors = new HashSet<p>();

    /** Turns the debug logs on or off (setIsDebugEnabled). */
    public static void a(boolean enabled) {
        debugEnabled = enabled;
    }

    /** Adds a kind of logs (addLoggingBehavior). */
    public static void a(p behavior) {
        loggingBehaviors.add(behavior);
    }
}
