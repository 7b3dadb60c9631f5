package com.ralvavan.dp.kiosksearch.data.search;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;

import java.util.List;

/**
 * Free-text search across the kiosk's issues, one page at a time.
 */
public interface QuerySearchManager {

    /**
     * Fetches the next page of results; the callback gets every item collected so far.
     */
    void search(String query, int pageSize, SearchCallback callback);

    /**
     * Fetches the results again from the first page up to the offset (after a recreation).
     */
    void searchFromOffset(String query, int pageSize, int offset, SearchCallback callback);

    interface SearchCallback {
        /**
         * @param offset offset of the next page
         */
        void onSearchResult(@NonNull List<SearchItem> items, boolean hasMore, int offset, @NonNull ConnectionError error);
    }
}
