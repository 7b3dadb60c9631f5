/*
 * Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not served): an event, its token and
 * its callback parameters.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    public final String eventToken;
    public final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /** Adds a callback parameter. */
    public void a(String key, String value) {
        callbackParameters.put(key, value);
    }
}
