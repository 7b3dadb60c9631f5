/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics; its implementation,
 * play-services-analytics-impl, is not served): builds the hits as the Measurement Protocol
 * parameters, and the trackers record the hits they are given and send nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    /** The hits sent by all the trackers, in order, as "<trackingId> <params>". */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private final String trackingId;
    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sets a parameter sent with every later hit. */
    public void set(String key, String value) {
        values.put(key, value);
    }

    /** Sets the screen name sent with every later hit. */
    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    /** Sends a hit: the tracker's parameters, then the hit's. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() != null) hit.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) hit.put(entry.getKey(), entry.getValue());
        }
        SENT.add(trackingId + " " + hit);
    }
}
