/*
 * Stores template module settings in one private SharedPreferences file: a set of subscribed
 * titles and an analytics-enabled flag. Titles are read on an AsyncTask background thread and
 * handed to the callback from onPostExecute on the main thread. Writes use apply(), which updates
 * the in-memory values at once and writes to disk in the background. The analytics flag falls back
 * to the AppConfig default until a value is stored, and hasAnalyticsSetting tells a stored value
 * apart from that default.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralvavan.afdptemplatemodule.utils.AppConfig;

import java.util.Set;

/**
 * Persist user preferences of Store Module parameters.
 */
public class TemplatePreferences {
    protected Context context;

    public TemplatePreferences(Context context) {
        this.context = context;
    }

    /**
     * Load user title preferences in background thread.
     *
     * @param callback callback to call when titles are loaded.
     */
    public void loadSubscribedTitles(final SubscribedTitlesCallback callback) {

        // AsyncTask keeps the preference file read off the calling thread. It is built and
        // executed on each call.
        new AsyncTask<Void, Void, Set<String>>() {
            @Override
            protected Set<String> doInBackground(final Void... params) {
                return readTitles(params);
            }

            protected Set<String> readTitles(final Void... params) {
                SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF_TEMPLATE_MODULE_NAME", Context.MODE_PRIVATE);
                // Returns null when no titles have ever been saved, so the callback may receive
                // null.
                return prefs.getStringSet("PUSH_SUBSCRIBED_TITLES_SET_KEY", null);
            }

            @Override
            protected void onPostExecute(final Set<String> subscribedTitles) {
                deliver(subscribedTitles);
            }

            protected void deliver(final Set<String> subscribedTitles) {
                super.onPostExecute(subscribedTitles);
                // Runs on the main thread, because it is reached from onPostExecute.
                callback.onTitlesLoaded(subscribedTitles);
            }
        }.execute();
    }

    /**
     * Save user title preferences.
     *
     * @param subscribedTitles Zave titles to store.
     */
    public void saveSubscribedTitles(final Set<String> subscribedTitles) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREF_TEMPLATE_MODULE_NAME", Context.MODE_PRIVATE).edit();
        editor.putStringSet("PUSH_SUBSCRIBED_TITLES_SET_KEY", subscribedTitles);
        // apply() returns before the disk write finishes, but a load started afterwards already
        // sees the new set through the in-memory copy.
        editor.apply();
    }

    public void setAnalyticsEnabled(final boolean isEnabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREF_TEMPLATE_MODULE_NAME", Context.MODE_PRIVATE).edit();
        editor.putBoolean("ANALYTICS_ENABLED_KEY", isEnabled).apply();
    }

    public boolean isAnalyticsEnabled() {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF_TEMPLATE_MODULE_NAME", Context.MODE_PRIVATE);
        // For example, with no stored key the AppConfig default is returned, and after
        // setAnalyticsEnabled(false) the result is false.
        return prefs.getBoolean("ANALYTICS_ENABLED_KEY", AppConfig.isAnalyticsOptionEnabledByDefault(context));
    }

    public boolean hasAnalyticsSetting() {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREF_TEMPLATE_MODULE_NAME", Context.MODE_PRIVATE);
        // True only once a value has been stored, even if that value is false.
        return prefs.contains("ANALYTICS_ENABLED_KEY");
    }

    /**
     * Callback notifying layer that title preferences have been loaded.
     */
    public interface SubscribedTitlesCallback {

        /**
         * Called when user issue preferences have been retrieved.
         *
         * @param subscribedTitles the stored titles.
         */
        void onTitlesLoaded(final Set<String> subscribedTitles);
    }
}
