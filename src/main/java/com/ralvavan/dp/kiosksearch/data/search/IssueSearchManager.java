package com.ralvavan.dp.kiosksearch.data.search;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;

import java.util.List;

/**
 * Search in the pages of one issue (named by its issue, zave and reader ids), one page of results
 * at a time.
 */
public interface IssueSearchManager {

    /**
     * Starts a new search session: no page collected, the issue loaded again.
     */
    void initialize();

    /**
     * Fetches the next page of results; the callback gets every item collected so far, under the
     * issue's header and the result count.
     */
    void search(String query, String issueId, String zaveId, String readerId, int pageSize, SearchCallback callback);

    /**
     * Fetches the results again from the first page up to the offset (after a recreation).
     */
    void searchFromOffset(String query, String issueId, String zaveId, String readerId, int pageSize, int offset, SearchCallback callback);

    interface SearchCallback {
        /**
         * @param offset offset of the next page
         */
        void onSearchResult(@NonNull List<SearchItem> items, boolean hasMore, int offset, @NonNull ConnectionError error);
    }
}
