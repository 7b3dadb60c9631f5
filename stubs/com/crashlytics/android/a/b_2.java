/*
 * Stand-in for Crashlytics Answers (not served) under the short name the callers use: c() is the
 * shared instance and a(event) logs a custom event; it hands on to the Answers stand-in.
 */
package com.crashlytics.android.a;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public static b_2 c() {
        return INSTANCE;
    }

    public void a(w event) {
        Answers.getInstance().logCustom(new CustomEvent(event.name));
    }
}
