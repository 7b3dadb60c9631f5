/*
 * Stand-in for ACRA's error reporter (the app's configuration does not fit the served
 * ch.acra:acra): keeps the custom data of the reports; no report is sent anywhere.
 */
package org.acra;

import java.util.LinkedHashMap;
import java.util.Map;

public class ErrorReporter {
    final Map<String, String> customData = new LinkedHashMap<String, String>();

    /** Adds a value to every later report. */
    public String putCustomData(String key, String value) {
        return customData.put(key, value);
    }
}
