/*
 * Stand-in for the Piwik SDK (org.piwik.sdk.Piwik), under the obfuscated names the app calls (not
 * served): creates the trackers.
 */
package org.piwik.sdk;

import android.content.Context;

public class b_2 {
    private static b_2 instance;

    private b_2() {
    }

    /** The one Piwik instance (getInstance). */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Creates a tracker for the configuration (newTracker). */
    public e a(f config) {
        return new e(config);
    }
}
