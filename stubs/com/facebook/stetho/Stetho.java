/*
 * Stand-in for Stetho (not served): the debug bridge to Chrome's inspector. There is no inspector
 * here; the call only records that it was asked for.
 */
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public class Stetho {

    private static boolean initialized;

    public static void initializeWithDefaults(Context context) {
        initialized = true;
        Log.d("Stetho", "inspector requested for " + context.getPackageName());
    }

}
