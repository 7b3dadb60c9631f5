/*
 * Receives the result of a navigation menu load and forwards it to its NavigationMenuCallback. On
 * a non-null result with no error, it first saves the ids of the returned categories in shared
 * preferences, where NavigationMenuCallback.onPending reads them back. Only onRootCategoriesLoaded
 * acts; every other listener method has an empty body.
 */
package com.ralvavan.dp.kioskkit.category.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.CategoryListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class NavigationMenuListener implements CategoryListener {

    final NavigationMenuCallback callback;
    /**
     * These are the flags of the request that started the load, used as the base for the flags
     * delivered back.
     */
    final int requestFlags;

    NavigationMenuListener(NavigationMenuCallback callback, int requestFlags) {
        this.callback = callback;
        this.requestFlags = requestFlags;
    }

    @Override
    public void onRootCategoriesLoaded(List<Category> categories, int flags, ConnectionError connectionError) {
        // Store the root categories as navigation menu categories ids
        Set<String> navigationMenuCategories = new HashSet<>();
        // The stored set is replaced only here, so a failed load or a null list keeps the ids
        // saved by the last good load. An empty list with no error stores an empty set.
        if (categories != null && ConnectionError.isNoError(connectionError)) {
            for (Category category : categories) {
                navigationMenuCategories.add(category.getId());
            }
            SharedPreferences prefs = this.callback.repository.context.getSharedPreferences("CAT_SERVICE_SHARED_PREF", Context.MODE_PRIVATE);
            // commit writes synchronously, so the ids are saved before the result is delivered
            // below.
            prefs.edit().putStringSet("NAV_MENU_CATEGORY_SET_KEY", navigationMenuCategories).commit();
        }

        // Example: requestFlags 0x1 and result flags 0x20004 give 0x20001, because the 0x20000 bit
        // is the only one taken from the result.
        int updateFlags = requestFlags;
        // carry the 0x20000 flag of the result over to the request flags
        if ((flags & 0x20000) == 0x20000) {
            updateFlags |= 0x20000;
        }
        // The list and error are delivered even when the load failed, so the caller receives the
        // error alongside a possibly null list.
        callback.deliver(categories, updateFlags, connectionError);
    }

    @Override
    public void onRootCategoriesUpdated(List<Category> categories, int flags, ConnectionError connectionError) {

    }

    @Override
    public void onCategoriesLoaded(String categoryId, List<Category> categories, int flags, ConnectionError connectionError) {
    }

    @Override
    public void onCategoriesUpdated(String categoryId, List<Category> categories, int flags, ConnectionError connectionError) {
    }

    @Override
    public void onIssuesLoaded(String categoryId, List<Issue> retailUnits, List<Category> droidCategories, int flags, ConnectionError connectionError) {
    }

    @Override
    public void onProductsLoaded(String categoryId, List<Title> products, List<Category> droidCategories, int flags, ConnectionError connectionError) {
    }

    @Override
    public void onIssuesUpdated(String categoryId, List<Issue> retailUnits, List<Category> droidCategories, int flags, ConnectionError connectionError) {
    }

    @Override
    public void onProductsUpdated(String categoryId, List<Title> products, List<Category> droidCategories, int flags, ConnectionError connectionError) {
    }

    @Override
    public void onFailure(int flags, ConnectionError error) {
    }

    @Override
    public void onCancelled(int flags, ConnectionError error) {
    }
}
