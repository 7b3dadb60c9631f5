/*
 * Stand-in for Stetho (com.facebook.stetho, not served): the debug bridge to Chrome's inspector;
 * nothing is opened.
 */
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    private static boolean initialized;

    public static void initializeWithDefaults(Context context) {
        initialized = true;
    }
}
