/*
 * Answers paged root category requests for the repository's cache. onPending delivers the root
 * categories the data source already holds. onNotified starts a load of the requested page through
 * a RootCategoriesListener. onItemReady hands a delivered list to the caller unchanged.
 */
package com.ralvavan.dp.kioskkit.category.cache;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

class RootCategoriesCallback extends RequestCache<ResultCallback<List<Category>>, List<Category>>.CacheCallback {

    final CategoryRepository repository;
    final int nbCategories;
    final int pageIndex;

    RootCategoriesCallback(CategoryRepository repository, RequestCache<ResultCallback<List<Category>>, List<Category>> cache, String droidCatCacheKey, int requestFlags, int nbCategories, int pageIndex) {
        cache.super(droidCatCacheKey, requestFlags);
        this.repository = repository;
        this.nbCategories = nbCategories;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onPending(int requestFlags) {
        // The local read receives only the page size, not pageIndex, and its result is delivered
        // with noError and the request flags unchanged.
        final List<Category> cachedRootCategories = this.repository.dataSource.getRootCategories(nbCategories);
        deliver(cachedRootCategories, requestFlags, ConnectionError.noError);
    }

    @Override
    public void onNotified(int requestFlags) {
        // Load root categories.
        this.repository.dataSource.loadRootCategories(pageIndex, nbCategories, new RootCategoriesListener(this, requestFlags));
    }

    @Override
    public void onItemReady(ResultCallback<List<Category>> itemCallback, List<Category> extra, int requestFlags, @NonNull ConnectionError error) {
        itemCallback.onResult(extra, requestFlags, error);
    }
}
