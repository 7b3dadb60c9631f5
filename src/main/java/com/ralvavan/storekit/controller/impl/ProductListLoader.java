/*
 * Loads a featured-item list for a list item's URL from the category cache and reports it to a
 * CategoryListListener, asking for details until the cache reports the URL up to date. items,
 * delivered and source hold the state of the latest loadContent call, and that call's callbacks
 * read them.
 */
package com.ralvavan.storekit.controller.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem2;
import com.ralvavan.dp.kioskkit.cache.api.CategoryCacheApi;
import com.ralvavan.dp.kioskkit.cache.listener.CategoryListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.ContentListener;
import com.ralvavan.storekit.entity.interfaces.ListItemInterface;
import com.ralvavan.storekit.listeners.CategoryListListener;

import java.util.List;

public class ProductListLoader implements ContentListener {

    private CategoryCacheApi repository;

    private List<FeaturedItem2> items;
    private boolean delivered;
    private ListItemInterface source;

    public ProductListLoader() {
        repository = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCategoryCacheApi();
    }

    @Override
    public void loadContent(final ListItemInterface listItem, final CategoryListListener listener) {
        this.source = listItem;
        // Reset on each call, so an error can still be reported for this load even if an earlier
        // load delivered data.
        delivered = false;

        repository.requestCategories(listItem.getUrl(), new CategoryListener() {

            @Override
            public void onResult(@NonNull List<FeaturedItem2> data, @Nullable ConnectionError error) {
                if (listener != null) {
                    // A null error counts as success. On failure the listener hears only if
                    // nothing was delivered yet, and gets the last stored items, which are null
                    // before any success.
                    if (error != null && !ConnectionError.isNoError(error)) {
                        if (!delivered) {
                            listener.onSubCategoriesLoaded(items, error);
                        }
                    } else {
                        items = data;
                        boolean uptodate = repository.isUpToDate(source.getUrl());
                        if ((items != null && !items.isEmpty()) || uptodate) {
                            delivered = true;
                            listener.onSubCategoriesLoaded(data, error);
                        }

                        if (!uptodate) {
                            // Passes this same callback, so the details answer runs through the
                            // same checks and, while the URL is still not up to date, requests
                            // again.
                            repository.requestCategoryDetails(source.getUrl(), this);
                        }
                    }
                }
            }
        });
    }
}
