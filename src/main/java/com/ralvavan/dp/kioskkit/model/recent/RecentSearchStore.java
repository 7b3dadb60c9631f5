/*
 * Keeps recent search queries in shared preferences as one JSON object that maps each query to its
 * timestamp, with an in-memory list ordered newest first. Issue and page searches are passed
 * straight to a ConnectionRequester. The list is filled from preferences the first time
 * searchRecent or saveRecent finds it empty, and both run in AsyncTasks. Saving updates the list
 * and the JSON together so they stay in step.
 */
package com.ralvavan.dp.kioskkit.model.recent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.model.request.param.DefaultRequest;
import com.ralvavan.dp.connection.model.request.param.SearchRequest;
import com.ralvavan.dp.connection.model.search.IssueSearchResult;
import com.ralvavan.dp.connection.model.search.PageSearchResult;
import com.ralvavan.dp.connection.issues.ConnectionRequester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search store which store its results in shared preferences. The search
 * process is still done by the communication service.
 */
public class RecentSearchStore implements RecentSearchRepository {

    /**
     * The store identifier
     */
    private static final String SHAREDPREF_RECENT_SEARCH = "SHAREDPREF_RECENT_SEARCH";

    /**
     * The previous values.
     */
    private CopyOnWriteArrayList<RecentSearchItem> items = new CopyOnWriteArrayList<>();

    /**
     * The persistence store.
     */
    private SharedPreferences prefs;

    /**
     * The communication service
     */
    private ConnectionRequester client;

    public RecentSearchStore(Context context) {
        prefs = context.getSharedPreferences(SHAREDPREF_RECENT_SEARCH, Context.MODE_PRIVATE);
        client = new ConnectionRequester(ConnectionManager.getInstance(context));
    }

    @Override
    public void fetchIssueSearchResults(int pid, DefaultRequest request, final ResultCallback<IssueSearchResult> results) {
        // Delegates directly; the results arrive on the given callback from the requester, with
        // null as its second argument.
        client.searchIssues(pid, null, request, results);
    }

    @Override
    public void fetchPageSearchResults(int pid, SearchRequest request, final ResultCallback<PageSearchResult> results) {
        client.searchPages(pid, null, request,
                results);
    }

    @Override
    public void searchRecent(final String query, final RecentSearchRepository.ResultsCallback callback) {

        new AsyncTask<Void, Void, List<RecentSearchItem>>() {

            @Override
            protected List<RecentSearchItem> doInBackground(Void... params) {
                // The background thread does the loading and filtering, and onPostExecute hands
                // the results over on the UI thread.
                return filter(params);
            }

            @Override
            protected void onPostExecute(List<RecentSearchItem> contents) {
                super.onPostExecute(contents);
                deliver(contents);
            }

            protected List<RecentSearchItem> filter(Void... params) {
                List<RecentSearchItem> results;
                if (items.isEmpty()) {
                    // An empty list triggers a reload, so a store with no saved searches reads
                    // preferences again on every search.
                    items = loadFromPrefs();
                }
                if (!TextUtils.isEmpty(query)) {
                    results = new ArrayList<>();
                    for(RecentSearchItem item : items){
                        // Matching is a case-sensitive prefix test: the query "ne" matches "news"
                        // but not "Newspaper" or "the news".
                        if(item.getQuery().startsWith(query)){
                            results.add(item);
                        }
                    }
                }else{
                    // With a null or empty query the cached list itself is delivered, already
                    // sorted newest first.
                    results = items;
                }
                return results;
            }

            /**
             * Delivers the results to the caller.
             */
            protected void deliver(List<RecentSearchItem> results) {
                if (callback != null) {
                    callback.onResults(results);
                }
            }
        }.execute();
    }

    /**
     * Load the recent data from the shared preferences.
     *
     */
    private CopyOnWriteArrayList<RecentSearchItem> loadFromPrefs() {
        List<RecentSearchItem> results = new ArrayList<>();
        try {
            String json = prefs.getString("PREF_JSON_RECENT", "");
            if (!TextUtils.isEmpty(json)) {
                // Each JSON key is a query and its value is the timestamp; a JSONException logs
                // the error and keeps the items read so far.
                JSONObject recents = new JSONObject(json);
                Iterator<String> iterator = recents.keys();
                while (iterator.hasNext()) {
                    String it = iterator.next();
                    results.add(new RecentSearchItem(it, Long.valueOf(recents.get(it).toString())));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sorting here is what lets saveRecent treat the last element as the oldest.
        sortByRecency(results);
        return new CopyOnWriteArrayList<>(results);
    }

    @Override
    public void saveRecent(@NonNull final RecentSearchItem item) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return save(params);
            }

            protected Void save(Void... params) {
                // The JSON is read again from preferences so that the write below keeps every
                // stored query, not just those in memory.
                String json = prefs.getString("PREF_JSON_RECENT", "");
                try {
                    JSONObject recent = new JSONObject();
                    if (!TextUtils.isEmpty(json)) {
                        recent = new JSONObject(json);
                    }
                    if (items.isEmpty()) {
                        items = loadFromPrefs();
                    }
                    // Equality uses only the query, so saving an existing query moves it to the
                    // front with its new timestamp instead of adding a duplicate.
                    items.remove(item);
                    items.add(0, item);
                    recent.put(item.getQuery(), item.getTimestamp());
                    // The cap is 200: when the list reaches 201, the last (oldest) item is removed
                    // from both the list and the JSON.
                    if (items.size() > 200L) {
                        RecentSearchItem oldest = items.get(items.size() - 1);
                        items.remove(oldest);
                        recent.remove(oldest.getQuery());
                    }

                    prefs.edit().putString("PREF_JSON_RECENT", recent.toString()).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sort results by recency.
     *
     * @param results The results to sort.
     */
    private void sortByRecency(List<RecentSearchItem> results) {
        Collections.sort(results, new Comparator<RecentSearchItem>() {
            @Override
            public int compare(RecentSearchItem rg1, RecentSearchItem rg2) {
                return byRecency(rg1, rg2);
            }

            public int byRecency(RecentSearchItem rg1, RecentSearchItem rg2) {
                // The arguments are reversed to sort newest first: timestamps 5 and 9 give the
                // order 9, 5.
                return Long.compare(rg2.getTimestamp(), rg1.getTimestamp());
            }
        });
    }
}
