/*
 * Static helpers that read and write single values in one private SharedPreferences file. Every
 * call opens that file by name from the given Context. Each put method writes one key and commits
 * the change. Only String and int values have matching getters.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreKitPreferences {

    //---------------------------------------------------------------------------------
    // ATTRIBUTE
    //---------------------------------------------------------------------------------

    private static final String SHARED_PREFERENCES_NAME = "store_kit_shared_preferences_name";


    //---------------------------------------------------------------------------------
    // LOGIC
    //---------------------------------------------------------------------------------

    public static void putString(Context context, String keyID, String content) {
        // The preferences object is looked up on each call rather than cached, so any Context from
        // the same app works.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEd = sharedPreferences.edit();
        sharedPreferencesEd.putString(keyID, content);
        // commit writes to disk synchronously on the calling thread, unlike apply. The boolean it
        // returns is not checked.
        sharedPreferencesEd.commit();
    }

    public static void putBoolean(Context context, String keyID, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEd = sharedPreferences.edit();
        sharedPreferencesEd.putBoolean(keyID, value);
        sharedPreferencesEd.commit();
    }

    public static void putInt(Context context, String keyID, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEd = sharedPreferences.edit();
        sharedPreferencesEd.putInt(keyID, value);
        sharedPreferencesEd.commit();
    }

    public static void putFloat(Context context, String keyID, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEd = sharedPreferences.edit();
        sharedPreferencesEd.putFloat(keyID, value);
        sharedPreferencesEd.commit();
    }


    @SuppressWarnings("unused")
    public static String getString(Context context, String keyID, String defaultValue) {
        // Returns defaultValue when keyID is absent. If the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(keyID, defaultValue);
    }

    @SuppressWarnings("unused")
    public static int getInt(Context context, String keyID, int defaultValue) {
        // Same lookup as getString; a key that was stored with putFloat or putBoolean throws
        // ClassCastException here.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(keyID, defaultValue);
    }

}
