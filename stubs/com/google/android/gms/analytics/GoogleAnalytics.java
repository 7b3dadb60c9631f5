/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics; its implementation,
 * play-services-analytics-impl, is not served): builds the hits as the Measurement Protocol
 * parameters, and the trackers record the hits they are given and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
