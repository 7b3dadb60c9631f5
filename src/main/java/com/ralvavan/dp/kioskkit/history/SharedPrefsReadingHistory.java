/*
 * Keeps a per-user reading history in Android shared preferences. Each content key is stored with
 * the formatted date it was added, and the history is trimmed to ten entries after every add. The
 * preferences file is named from the connection's user id, so every method works on the current
 * user's file. readAll filters that file down to history entries, readSorted orders them for
 * trimming and listing, loadKeys reports through an AsyncTask on the UI thread, and loadValues
 * answers on the caller's thread.
 */
package com.ralvavan.dp.kioskkit.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskwidgets.cache.CacheUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link ReadingHistory} base on column key / value Shared Preferences.
 */
public class SharedPrefsReadingHistory implements ReadingHistory {

    //region Fields

    /**
     * The application context to retrieve / update content.
     */
    private Context context;

    /**
     * To retrieve proper names.
     */
    private KioskConnectionApi prefsNameProvider;

    //endregion

    //region Init

    public SharedPrefsReadingHistory(Context context) {
        // Only the application context is kept, so this object does not hold on to a shorter-lived
        // context it was built with.
        this.context = context.getApplicationContext();
        prefsNameProvider = StoreKitApplication.getInstance().getKioskKitServiceFactory().getConnectionApi();
    }

    //endregion

    //region ReadingHistory Interface

    @Override
    public void add(String key) {
        // The editor is created once and reused below, both to write the new entry and to remove
        // trimmed ones.
        SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        // apply updates the in-memory preferences at once, so the readSorted call below already
        // sees the new key; adding an existing key only refreshes its date.
        editor.putString(key, CacheUtils.formatDate(new Date())).apply();

        // trims the history to its maximum size
        Map<String, String> contents = readSorted();
        // Keeps the first ten entries in the order readSorted returns and removes every later one;
        // with 12 entries, the entries at indexes 10 and 11 are removed.
        if (contents.size() > 10) {
            int index = 0;
            for (Map.Entry<String, String> out : contents.entrySet()) {
                if (index++ >= 10) {
                    editor.remove(out.getKey()).commit();
                }
            }
        }
    }

    @Override
    public void clear() {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // getAll is read before any removal, so the loop works on a fixed snapshot of the file.
        Map<String, ?> keys = prefs.getAll();
        // The push subscription entry is removed along with the history entries.
        if (keys.containsKey("PUSH_SUBSCRIBED_TITLES_SET_KEY")) {
            editor.remove("PUSH_SUBSCRIBED_TITLES_SET_KEY").apply();
        }
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // Only entries that pass CacheUtils.isStorable are removed; other values in the same
            // file stay.
            if (CacheUtils.isStorable(entry.getValue())) {
                editor.remove(entry.getKey()).apply();
            }
        }
    }

    @Override
    public void loadKeys(final KeysCallback callback) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> keys = new ArrayList<>();
                // Reading and sorting run off the UI thread; the resulting key order is the order
                // given by readSorted.
                Map<String, String> contents = readSorted();
                for (Map.Entry<String, String> entry : contents.entrySet()) {
                    keys.add(entry.getKey());
                }
                return keys;
            }

            @Override
            protected void onPostExecute(List<String> strings) {
                // onPostExecute runs on the UI thread, which is how callbacks get their keys
                // there.
                deliverKeys(strings);
            }

            protected void deliverKeys(List<String> keys) {
                if (callback != null) {
                    callback.onKeys(keys);
                }
            }
        }.execute();
    }

    @Override
    public void loadValues(List<String> keys, ValuesCallback callback) {
        // Keys with no stored value are skipped, so the map can have fewer entries than the list;
        // a HashMap keeps no order.
        Map<String, String> values = new HashMap<>();
        Map<String, String> contents = readAll();
        for (String key : keys) {
            String value = contents.get(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        if (callback != null) {
            callback.onValues(values);
        }
    }

    //endregion

    //region Util

    /**
     * Reads all shared preferences associated to reading history.
     *
     * @return All reading history shared preferences.
     */
    private Map<String, String> readAll() {
        Map<String, String> out = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        // The push subscription entry lives in the same file but is not a history entry, so it is
        // dropped before filtering.
        if (all.containsKey("PUSH_SUBSCRIBED_TITLES_SET_KEY")) {
            all.remove("PUSH_SUBSCRIBED_TITLES_SET_KEY");
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (CacheUtils.isStorable(entry.getValue())) {
                // The cast depends on isStorable having accepted the value.
                out.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return out;
    }
    
    private Map<String, String> readSorted() {
        return CollectionsUtils.sortMap(readAll());
    }

    /**
     * @return The shared prefs name.
     */
    public String getPrefsName() {
        String identifier = prefsNameProvider.getUserId();
        // TextUtils.isEmpty is true for both null and "", so a missing user id falls back to the
        // shared default file name.
        return TextUtils.isEmpty(identifier)
                ? "SHARED_PREF_READING_HISTORY"
                : identifier;
    }

    //endregion
}
