/*
 * Answers navigation menu requests for the repository's cache. onPending reads the last stored
 * menu category ids from shared preferences and resolves them through the data source. onNotified
 * asks the data source for a fresh menu through a NavigationMenuListener. onItemReady passes a
 * delivered list to the caller unchanged.
 */
package com.ralvavan.dp.kioskkit.category.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class NavigationMenuCallback extends RequestCache<ResultCallback<List<Category>>, List<Category>>.CacheCallback {

    final CategoryRepository repository;

    NavigationMenuCallback(CategoryRepository repository, RequestCache<ResultCallback<List<Category>>, List<Category>> cache, String catCacheKey, int requestFlags) {
        cache.super(catCacheKey, requestFlags);
        this.repository = repository;
    }

    @Override
    public void onPending(int requestFlags) {
        // This is the same preference file and key that NavigationMenuListener writes after a good
        // load. When nothing is stored yet, the empty set default is what reaches
        // getCategoriesByIds.
        final SharedPreferences prefs = this.repository.context.getSharedPreferences("CAT_SERVICE_SHARED_PREF", Context.MODE_PRIVATE);
        Set<String> navigationMenuCategoriesIds = prefs.getStringSet("NAV_MENU_CATEGORY_SET_KEY", new HashSet<>());
        final List<Category> cachedNavigationMenuCategories = this.repository.dataSource.getCategoriesByIds(navigationMenuCategoriesIds);
        // The local list is delivered with noError and with the request flags unchanged.
        deliver(cachedNavigationMenuCategories, requestFlags, ConnectionError.noError);
    }

    @Override
    public void onNotified(int requestFlags) {
        // Load navigation menu categories.
        this.repository.dataSource.loadNavigationMenuCategories(new NavigationMenuListener(this, requestFlags));
    }

    @Override
    public void onItemReady(ResultCallback<List<Category>> itemCallback, List<Category> extra, int requestFlags, @NonNull ConnectionError error) {
        itemCallback.onResult(extra, requestFlags, error);
    }
}
