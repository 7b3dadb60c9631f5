/*
 * Static helpers that read three boolean app resources through the given context on every call,
 * with nothing cached, so each value follows the resource set chosen for that context's
 * configuration.
 */
package com.ralvavan.storekit.util;

import android.content.Context;

import es.rba.historianationalgeographic.android.R;

public class FeatureFlags {

    public static boolean isLoginForced(Context context) {
        return context.getResources().getBoolean(R.bool.app_is_login_forced);
    }

    public static boolean isSkipForceLoginEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.app_skip_force_login_enable);
    }

    public static boolean isSearchActivated(Context context) {
        return context.getResources().getBoolean(R.bool.activate_search);
    }
}
