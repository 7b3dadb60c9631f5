/*
 * Adapts the issue search controller to the IssueSearchManager callback by forwarding the query,
 * issue ids and page size and relaying each listener result to the caller unchanged, apart from
 * the list's static type. The one controller is created from the context and used by every call.
 * initialize calls its reset before a new session. search asks for the next page. searchFromOffset
 * instead hands the controller a target size to cover.
 */
package com.ralvavan.dp.kiosksearch.data.search;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.paging.IssueSearch;
import com.ralvavan.dp.kiosksearch.paging.IssueSearchController;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;

import java.util.List;

/**
 * IssueSearchManager over the issue search controller, which keeps the offset, the pages and the
 * loaded issue since the last reset.
 */
public class IssueSearchManagerImpl implements IssueSearchManager {

    /**
     * Created once per manager and shared by initialize, search and searchFromOffset, so all three
     * act on the same controller instance.
     */
    private final IssueSearchController controller;

    public IssueSearchManagerImpl(Context context) {
        controller = new IssueSearchController(context);
    }

    @Override
    public void initialize() {
        controller.reset();
    }

    @Override
    public void search(String query, String issueId, String zaveId, String readerId, int pageSize, final SearchCallback callback) {
        controller.searchPage(query, issueId, zaveId, readerId, pageSize, new IssueSearch.IssueResultsListener() {
            @Override
            public void onResults(List<? extends SearchItem> pages, boolean hasMore, int offset, ConnectionError error) {
                // The unchecked cast only changes the static type; the same list object the
                // controller passed is handed to the callback, not a copy.
                callback.onSearchResult((List<SearchItem>) pages, hasMore, offset, error);
            }
        });
    }

    /**
     * Math.max keeps the requested range at least one page: with page size 20, offset 0 asks for
     * 20 items and offset 45 asks for 45.
     */
    @Override
    public void searchFromOffset(String query, String issueId, String zaveId, String readerId, int pageSize, int offset, final SearchCallback callback) {
        // search resets and requests pages until offset is covered.
        controller.search(query, issueId, zaveId, readerId, pageSize, Math.max(offset, pageSize), new IssueSearch.IssueResultsListener() {
            @Override
            public void onResults(List<? extends SearchItem> pages, boolean hasMore, int nextOffset, ConnectionError error) {
                // The controller's nextOffset becomes the callback's offset argument.
                callback.onSearchResult((List<SearchItem>) pages, hasMore, nextOffset, error);
            }
        });
    }
}
