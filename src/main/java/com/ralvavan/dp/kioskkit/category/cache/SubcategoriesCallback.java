/*
 * Answers paged subcategory requests for one parent category. onPending delivers the children of
 * that category that the data source already holds. onNotified asks the data source to load the
 * requested page with the stored options through a SubcategoriesListener. onItemReady hands a
 * delivered list to the caller unchanged.
 */
package com.ralvavan.dp.kioskkit.category.cache;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;
import java.util.Map;

class SubcategoriesCallback extends RequestCache<ResultCallback<List<Category>>, List<Category>>.CacheCallback {

    final CategoryRepository repository;
    final String categoryId;
    final int nbChildren;
    final int pageIndex;
    /**
     * These are extra load options; they are null when the request came through loadSubCategories.
     */
    final Map<String, Object> options;

    SubcategoriesCallback(CategoryRepository repository,
                          RequestCache<ResultCallback<List<Category>>, List<Category>> cache,
                          String droidCatCacheKey,
                          int requestFlags, String categoryId, int nbChildren, Map<String, Object> options, int pageIndex) {
        cache.super(droidCatCacheKey, requestFlags);
        this.repository = repository;
        this.categoryId = categoryId;
        this.nbChildren = nbChildren;
        this.pageIndex = pageIndex;
        this.options = options;
    }

    @Override
    public void onPending(int requestFlags) {
        // The local read receives only the parent id and page size, not pageIndex or options, and
        // its result is delivered with noError.
        final List<Category> subcategories = this.repository.dataSource.getCachedSubcategories(categoryId, nbChildren);
        deliver(subcategories, requestFlags, ConnectionError.noError);
    }

    @Override
    public void onNotified(int requestFlags) {

        // The true argument and the SUBCATEGORY scope are the same for every subcategory load. The
        // argument order here puts pageIndex before nbChildren, unlike the constructor.
        this.repository.dataSource.loadSubcategories(this.categoryId,
                options,
                pageIndex,
                nbChildren,
                true,
                ConnectionConfig.ProductScope.SUBCATEGORY,
                new SubcategoriesListener(this, requestFlags));

    }

    @Override
    public void onItemReady(ResultCallback<List<Category>> itemCallback, List<Category> extra, int requestFlags, @NonNull ConnectionError error) {
        itemCallback.onResult(extra, requestFlags, error);
    }

}
