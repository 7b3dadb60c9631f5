/*
 * Serves category lookups by giving each kind of request its own RequestCache and a callback
 * object that can answer it. Each load method builds a text key from the operation name and its
 * arguments. It then creates the matching callback, which holds this repository for its context
 * and KioskKitController data source. Finally it hands the key, flags, callback and the caller's
 * ResultCallback to that cache's request method. clear only resets cache timers, while release
 * empties the caches themselves.
 */
package com.ralvavan.dp.kioskkit.category.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.dp.kioskkit.category.CategoryService;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Class handling all calls to repository.
 */

public class CategoryRepository implements CategoryService {

    /**
     * The callbacks in this package read these fields directly: the context opens shared
     * preferences, and dataSource serves locally held and freshly loaded category data.
     */
    Context context;
    KioskKitController dataSource;

    public CategoryRepository(Context context) {
        this.context = context;
        // Java runs the field initializers below before this body, so the caches exist here even
        // though they are declared after the constructor.
        dataSource = KioskKitController.getInstance(this.context);
    }

    /**
     * There is one cache per kind of request, so equal keys from different operations never meet.
     * The single-category cache holds one Category and the others hold lists.
     */
    RequestCache<ResultCallback<Category>, Category> categoryCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Category>>, List<Category>> navigationMenuCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Category>>, List<Category>> catalogCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Category>>, List<Category>> subcategoryCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Category>>, List<Category>> rootCategoryCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Category>>, List<Category>> catalogCacheFallback = new RequestCache<>();

    @Override
    public void loadCategory(@NonNull String categoryId, int requestFlags, @NonNull ResultCallback<Category> callback) {
        // cache the request
        String droidCatCacheKey = buildCacheKey("retrieveCategory", categoryId);
        // A fresh callback is made for each call. It keeps the id so it can read the local copy or
        // start a load when the cache calls it.
        RequestCache<ResultCallback<Category>, Category>.CacheCallback cacheCallback =
                new SingleCategoryCallback(this, categoryCache, droidCatCacheKey, requestFlags, categoryId);
        categoryCache.request(droidCatCacheKey, requestFlags, cacheCallback, callback);
    }

    @Override
    public void loadCategoriesPage(int requestFlags, int nbCategories, int pageIndex, @NonNull ResultCallback<List<Category>> callback) {
        // cache the request
        String droidCatCacheKey = buildCacheKey("retrieveAllRootCategories", nbCategories, pageIndex);
        // Example: 20 categories on page 3 give a key built from "retrieveAllRootCategories", 20
        // and 3. A repeat of that page gets the same key, while page 4 gets a different one.
        RequestCache<ResultCallback<List<Category>>, List<Category>>.CacheCallback cacheCallback =
                new RootCategoriesCallback(this, rootCategoryCache, droidCatCacheKey, requestFlags, nbCategories, pageIndex);
        rootCategoryCache.request(droidCatCacheKey, requestFlags, cacheCallback, callback);
    }

    @Override
    public void loadSubCategories(@NonNull String categoryId, int requestFlags, int nbChildren, int pageIndex, @NonNull ResultCallback<List<Category>> resultCallback) {
        // Delegates with null options, so neither the key nor the load carries extra options.
        getSubcategories(categoryId, requestFlags, nbChildren, pageIndex, null, resultCallback);
    }

    public void getSubcategories(@NonNull String categoryId, int requestFlags, int nbChildren, int pageIndex, Map<String, Object> options, @NonNull ResultCallback<List<Category>> resultCallback) {
        // cache the request
        String subcategoryKey = buildCacheKey("retrieveSubcategoriesInCategory", categoryId, nbChildren, pageIndex, options);
        // The options map is part of the key, so requests that differ only in options are cached
        // apart.
        SubcategoriesCallback cacheCallback =
                new SubcategoriesCallback(this, subcategoryCache, subcategoryKey, requestFlags, categoryId, nbChildren, options, pageIndex);
        subcategoryCache.request(subcategoryKey, requestFlags, cacheCallback, resultCallback);
    }

    @Override
    public void loadCategories(int requestFlags, @NonNull ResultCallback<List<Category>> callback) {
        // cache the request
        String droidCatCacheKey = buildCacheKey("retrieveNavigationMenuCategories");
        // The key holds only the operation name, so every navigation menu request uses the same
        // key.
        RequestCache<ResultCallback<List<Category>>, List<Category>>.CacheCallback cacheCallback =
                new NavigationMenuCallback(this, navigationMenuCache, droidCatCacheKey, requestFlags);
        navigationMenuCache.request(droidCatCacheKey, requestFlags, cacheCallback, callback);
    }

    @Override
    public void clear() {
        // Only timers are reset here, and only on these four caches; categoryCache and
        // navigationMenuCache keep theirs. release below empties all six caches.
        catalogCache.clearTimers();
        subcategoryCache.clearTimers();
        rootCategoryCache.clearTimers();
        catalogCacheFallback.clearTimers();
    }

    @Override
    public void release() {
        categoryCache.clearCache();
        navigationMenuCache.clearCache();
        catalogCache.clearCache();
        subcategoryCache.clearCache();
        rootCategoryCache.clearCache();
        catalogCacheFallback.clearCache();
    }

    private String buildCacheKey(Object... args) {
        // Passes every argument and a single space to StringUtils.join, so equal arguments give
        // equal keys, which lets the caches match repeated requests.
        return StringUtils.join(args, " ");
    }
}
