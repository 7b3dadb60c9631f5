/*
 * Stand-in for the MobileAppTracker (TUNE) SDK (not served): records the measures and sends nothing.
 */
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAppTracker {
    /** The measures, in order: "session <advertiserId>", "event <name> <attributes>". */
    public static final List<String> MEASURED = Collections.synchronizedList(new ArrayList<String>());

    private static MobileAppTracker instance;

    private final String advertiserId;
    private final String conversionKey;
    private String userId;

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId, conversionKey);
        return instance;
    }

    public void measureSession() {
        MEASURED.add("session " + advertiserId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void measureEvent(MATEvent event) {
        MEASURED.add("event " + event + " user=" + userId);
    }
}
