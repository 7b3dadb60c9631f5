/*
 * Stand-in for Crashlytics Answers (not served) under the short name the callers use: a custom
 * event, named through a(name).
 */
package com.crashlytics.android.a;

public class w {

    String name;

    public w a(String name) {
        this.name = name;
        return this;
    }
}
