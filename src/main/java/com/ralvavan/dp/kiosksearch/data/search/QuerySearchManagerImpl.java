/*
 * Adapts the kiosk search controller to QuerySearchManager by forwarding each request and relaying
 * the controller's listener result to the caller's callback unchanged, apart from the list's
 * static type. search asks for the next page of a query. searchFromOffset passes a size to cover.
 * Unlike issue search there is no reset call here, so both methods rely on the one controller
 * built from the context.
 */
package com.ralvavan.dp.kiosksearch.data.search;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.paging.KioskSearchController;
import com.ralvavan.dp.kiosksearch.paging.PagedSearch;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;

import java.util.List;

/**
 * QuerySearchManager over the paging search controller, which keeps the offset and the pages
 * collected since the last new query.
 */
public class QuerySearchManagerImpl implements QuerySearchManager {

    /**
     * One controller per manager, used by both search methods.
     */
    private final KioskSearchController controller;

    public QuerySearchManagerImpl(Context context) {
        controller = new KioskSearchController(context);
    }

    @Override
    public void search(String query, int pageSize, final SearchCallback callback) {
        controller.searchPage(query, pageSize, new PagedSearch.SearchResultsListener() {
            @Override
            public void onResults(List<? extends SearchItem> items, boolean hasMore, int offset, ConnectionError error) {
                // The cast hands on the controller's own list object; only its static type
                // changes.
                callback.onSearchResult((List<SearchItem>) items, hasMore, offset, error);
            }
        });
    }

    /**
     * Math.max turns an offset below one page into a full first page: with page size 10, offset 0
     * asks for 10 items and offset 30 asks for 30.
     */
    @Override
    public void searchFromOffset(String query, int pageSize, int offset, final SearchCallback callback) {
        // search starts again at offset 0 and requests pages until offset is covered.
        controller.search(query, pageSize, Math.max(offset, pageSize), new PagedSearch.SearchResultsListener() {
            @Override
            public void onResults(List<? extends SearchItem> items, boolean hasMore, int nextOffset, ConnectionError error) {
                callback.onSearchResult((List<SearchItem>) items, hasMore, nextOffset, error);
            }
        });
    }
}
