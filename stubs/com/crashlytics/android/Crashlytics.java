/*
 * Stand-in for Crashlytics (not served): once started by Fabric, records the keys, logs and
 * exceptions it is given; nothing is sent anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics implements Fabric.Kit {
    /** The calls received since start, in order: "key k=v", "user id", "log message", "exception e". */
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    private static volatile boolean started;

    @Override
    public void onStart(Fabric fabric) {
        started = true;
    }

    public static void setString(String key, String value) {
        record("key " + key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        record("user " + identifier);
    }

    public static void log(String message) {
        record("log " + message);
    }

    public static void logException(Throwable throwable) {
        record("exception " + throwable);
    }

    private static void record(String call) {
        if (started) {
            RECORDED.add(call);
        }
    }
}
