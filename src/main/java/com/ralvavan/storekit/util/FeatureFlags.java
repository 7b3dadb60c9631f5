package com.ralvavan.storekit.util;

import android.content.Context;

import com.ralvavan.resources.AppResources;

/**
 * Each call reads the flag from the boolean resources of the given Context, so the result follows
 * that Context's resource configuration.
 */
public class FeatureFlags {

    public static boolean isLoginForced(Context context) {
        return context.getResources().getBoolean(AppResources.Flags.app_is_login_forced);
    }

    public static boolean isSkipForceLoginEnabled(Context context) {
        return context.getResources().getBoolean(AppResources.Flags.app_skip_force_login_enable);
    }

    public static boolean isSearchActivated(Context context) {
        return context.getResources().getBoolean(AppResources.Flags.activate_search);
    }
}
