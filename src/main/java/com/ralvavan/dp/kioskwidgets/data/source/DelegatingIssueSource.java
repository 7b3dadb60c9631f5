/*
 * Adapts IssueSource onto a CatalogService by passing each request straight to the delegate, so
 * setDelegate must be called before any load or lifecycle method. Results reach the caller's
 * callback; loadPage and loadPageRange wrap it in one that forwards result, id and error
 * unchanged. Context arguments are ignored.
 */
package com.ralvavan.dp.kioskwidgets.data.source;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;

import java.util.List;

public class DelegatingIssueSource implements IssueSource {

    /**
     * Null until setDelegate is called, and every method below dereferences it.
     */
    CatalogService delegate;

    public DelegatingIssueSource(Context context) {

    }

    @Override
    public void attach(Context context) {

    }

    @Override
    public void setDelegate(CatalogService delegate) {
        this.delegate = delegate;
    }

    /**
     * Not part of IssueSource; holders of the concrete type use it to reach fetchTitles with an
     * explicit range.
     */
    public void loadPageRangeDirect(int itemId, int first, int last, @NonNull final ResultCallback<List<Title>> resultCallback) {
        delegate.fetchTitles(itemId, first, last, resultCallback);
    }

    /**
     * pageIndex goes into the item id position of the range call.
     */
    @Override
    public void loadPage(int pageIndex,  @NonNull final ResultCallback<List<Title>> resultCallback) {
        // Whole-page load: -1 is sent as both range bounds, and it goes through fetchTitles
        // rather than fetchTitlesByPage.
        loadPageRangeDirect(pageIndex, -1, -1, new ResultCallback<List<Title>>() {
            @Override
            public void onResult(@Nullable List<Title> result, int itemId, @NonNull ConnectionError error) {
                resultCallback.onResult(result, itemId, error);
            }
        });
    }

    /**
     * Unlike loadPage, the range goes to fetchTitlesByPage with first and last unchanged.
     */
    @Override
    public void loadPageRange(int itemId, int first, int last, @NonNull final ResultCallback<List<Title>> resultCallback) {
        delegate.fetchTitlesByPage(itemId, first, last, new ResultCallback<List<Title>>() {
            @Override
            public void onResult(@Nullable List<Title> result, int itemId, @NonNull ConnectionError error) {
                resultCallback.onResult(result, itemId, error);
            }
        });
    }

    @Override
    public void loadIssue(@NonNull String titleId, int number, @NonNull ResultCallback<Title> resultCallback) {
        delegate.fetchTitle(titleId, number, resultCallback);
    }

    /**
     * The arguments are reordered for the delegate: page moves from second place to last, after
     * pageSize.
     */
    @Override
    public void loadIssuesByIds(@NonNull List<String> ids, int page, boolean oldestFirst, int number, int pageSize, @NonNull ResultCallback<List<Title>> resultCallback) {
        delegate.fetchTitlesByIds(ids, oldestFirst, number, pageSize, page, resultCallback);
    }

    /**
     * page moves to the end of fetchCategoryTitles, while size and number keep their order.
     */
    @Override
    public void loadIssues(@NonNull String titleId, int size, int number, int page, @NonNull ResultCallback<List<Title>> resultCallback) {
        delegate.fetchCategoryTitles(titleId, size, number, page, resultCallback);
    }

    /**
     * The lifecycle calls map one to one: refresh to release, pause to cancel and resume to clear,
     * with no state kept here.
     */
    @Override
    public void refresh() {
        delegate.release();
    }

    @Override
    public void pause() {
        delegate.cancel();
    }

    @Override
    public void resume() {
        delegate.clear();
    }
}
