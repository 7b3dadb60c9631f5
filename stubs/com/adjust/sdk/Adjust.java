/*
 * Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not served): records what the app
 * gives it and sends nothing.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    /** The calls received, in order: "onCreate <token> <environment>", "onResume", "onPause". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        CALLS.add("onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static void onResume() {
        if (config != null) {
            CALLS.add("onResume");
        }
    }

    public static void onPause() {
        if (config != null) {
            CALLS.add("onPause");
        }
    }
}
