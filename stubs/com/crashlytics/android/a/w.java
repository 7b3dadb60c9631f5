/*
 * Stand-in for Crashlytics Answers (not served), under the obfuscated names the app calls: a
 * custom event, named by a(String).
 */
package com.crashlytics.android.a;

public class w {
    String name;

    /** Names the event. */
    public w a(String name) {
        this.name = name;
        return this;
    }
}
