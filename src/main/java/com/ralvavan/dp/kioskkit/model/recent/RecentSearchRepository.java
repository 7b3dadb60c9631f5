package com.ralvavan.dp.kioskkit.model.recent;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.model.request.param.DefaultRequest;
import com.ralvavan.dp.connection.model.request.param.SearchRequest;
import com.ralvavan.dp.connection.model.search.IssueSearchResult;
import com.ralvavan.dp.connection.model.search.PageSearchResult;

import java.util.List;

/**
 * Interface of the search store.
 */
public interface RecentSearchRepository {

    /**
     * pid selects the publication the search runs against.
     */
    void fetchIssueSearchResults(int pid, DefaultRequest request, final ResultCallback<IssueSearchResult> results);

    void fetchPageSearchResults(int pid, SearchRequest request, final ResultCallback<PageSearchResult> results);

    /**
     * Looks up previously saved searches matching query; results arrive through callback.
     */
    void searchRecent(String query, ResultsCallback callback);

    /**
     * Records a search so later searchRecent calls can return it.
     */
    void saveRecent(@NonNull RecentSearchItem item);

    /**
     * Callback to deliver the results to the caller.
     */
    interface ResultsCallback {

        /**
         * Called when the results are ready.
         * The behaviour will be called async on the UI thread.
         */
        void onResults(List<RecentSearchItem> results);
    }
}
