/*
 * Answers single category requests. onPending delivers the data source's cached copy of the
 * category with noError, and onNotified starts a load of that id through a SingleCategoryListener.
 * onItemReady hands the delivered category to the caller's ResultCallback unchanged.
 */
package com.ralvavan.dp.kioskkit.category.cache;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.dp.kioskkit.model.Category;

class SingleCategoryCallback extends RequestCache<ResultCallback<Category>, Category>.CacheCallback {

    final CategoryRepository repository;
    final String categoryId;

    SingleCategoryCallback(CategoryRepository repository, RequestCache<ResultCallback<Category>, Category> cache, String droidCatCacheKey, int requestFlags, String categoryId) {
        cache.super(droidCatCacheKey, requestFlags);
        this.repository = repository;
        this.categoryId = categoryId;
    }

    @Override
    public void onPending(int requestFlags) {
        // Whatever getCachedCategory returns, null included, is delivered as a success with the
        // request flags unchanged.
        final Category droidCat = this.repository.dataSource.getCachedCategory(categoryId);
        deliver(droidCat, requestFlags, ConnectionError.noError);
    }

    @Override
    public void onNotified(int requestFlags) {
        // launch the load request
        this.repository.dataSource.loadCategory(categoryId, new SingleCategoryListener(this, requestFlags));
    }

    @Override
    public void onItemReady(ResultCallback<Category> itemCallback, Category extra, int requestFlags, @NonNull ConnectionError error) {
        itemCallback.onResult(extra, requestFlags, error);
    }
}
