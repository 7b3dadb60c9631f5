package com.ralvavan.dp.kioskwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores and loads {@link String} values in the kiosk {@link SharedPreferences}
 */
public class KioskPreferences {

    /**
     * Store the {@link String} value of a specific key
     *
     * @param context used to access to the {@link SharedPreferences}
     * @param key     of the value to keep
     * @param keyPrefix appended to the key
     * @param value   the {@link String} value to keep
     */
    public static void storeString(Context context, String key, String keyPrefix, String value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences("kioskPreferences", Context.MODE_PRIVATE).edit();
        // The stored key is key followed directly by keyPrefix, with no separator, so "ab"+"c" and
        // "a"+"bc" share one entry.
        editor.putString(key + keyPrefix, value);
        // commit() writes synchronously, so the calling thread waits until the value is persisted.
        editor.commit();
    }

    /**
     * Load the {@link String} value of a specific key
     *
     * @param context used to access to the {@link SharedPreferences}
     * @param key     to retrieve the {@link String}
     * @return the {@link String} associated to the key; null if the key doesn't exists
     */
    @Deprecated
    public static String loadString(Context context, String key) {
        // Uses an empty suffix, so it only finds values stored with an empty keyPrefix.
        return loadString(context, key, "");
    }

    /**
     * Load the {@link String} value of a specific key
     *
     * @param context used to access to the {@link SharedPreferences}
     * @param key     to retrieve the {@link String}
     * @param keyPrefix appended to the key
     * @return the {@link String} associated to the key; null if the key doesn't exists
     */
    public static String loadString(Context context, String key, String keyPrefix) {
        // Must build the key exactly as storeString does (key then keyPrefix); returns null when
        // nothing is stored under it.
        return context.getSharedPreferences("kioskPreferences", Context.MODE_PRIVATE).getString(key + keyPrefix, null);
    }
}
