/*
 * Stand-in for Crashlytics Answers (not served), under the obfuscated names the app calls: records
 * the events it is given; nothing is sent anywhere.
 */
package com.crashlytics.android.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {
    /** The names of the events logged, in order. */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    private static final b_2 instance = new b_2();

    /** The one Answers instance. */
    public static b_2 c() {
        return instance;
    }

    /** Logs a custom event. */
    public void a(w event) {
        LOGGED.add(event.name);
    }
}
