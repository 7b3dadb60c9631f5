/*
 * Stand-in for the Piwik SDK (org.piwik.sdk.extra.TrackHelper), under the obfuscated names the app
 * calls (not served): records the screens it is given and sends nothing.
 */
package org.piwik.sdk.extra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {
    /** The screens given, in order. */
    public static final List<String> SCREENS = Collections.synchronizedList(new ArrayList<String>());

    private b_2() {
    }

    /** Starts a hit (track). */
    public static b_2 a() {
        return new b_2();
    }

    /** A screen view of that path (screen). */
    public b_2 a(String path) {
        SCREENS.add(path);
        return this;
    }
}
