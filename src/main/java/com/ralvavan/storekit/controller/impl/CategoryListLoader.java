/*
 * Loads categories from the locator's category service and hands the results to a
 * CategoryCallback. purchase loads either the top-level list or one category's subcategory page,
 * and consume loads a single category. An empty or null id selects the top-level list or an
 * immediate null answer. For real ids, a result with no data while bit 0x10000 of flags is set is
 * dropped, so the callback sees non-empty data or the answer with that bit clear.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.category.cache.CategoryRepository;
import com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.PurchaseManager;
import com.ralvavan.storekit.controller.callback.CategoryCallback;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CategoryListLoader implements PurchaseManager {

    protected CategoryService categoryRemote;
    protected CategoryRepository categoryLocal;
    protected Context context;

    public CategoryListLoader(Context context) {
        this.context = context;
        categoryRemote = StoreKitApplication.getInstance().getKioskManagerFactory().getCategoryService();
        // The cast requires the factory's category service to be a CategoryRepository, or
        // construction throws ClassCastException. Both services are read from StoreKitApplication,
        // so they must have been registered first.
        categoryLocal = (CategoryRepository) StoreKitApplication.getInstance().getKioskKitServiceFactory().getCategoryService();
    }

    @Override
    public void purchase(final String categoryBundleId, final CategoryCallback callback) {

        if (TextUtils.isEmpty(categoryBundleId)) {
            // Top-level results are forwarded without filtering, empty or null lists included, and
            // the empty id is passed back unchanged.
            categoryRemote.loadCategories(259, new ResultCallback<List<Category>>() {

                @Override
                public void onResult(@Nullable List<Category> item, int flags, @NonNull ConnectionError error) {
                    if (callback != null) {
                        callback.onCategories(item, categoryBundleId, error);
                    }
                }
            });
        } else {
            categoryRemote.loadSubCategoriesPage(categoryBundleId, 259, new ResultCallback<List<Category>>() {

                @Override
                public void onResult(@Nullable List<Category> items, int flags, @NonNull ConnectionError error) {
                    // Example: an empty page with the bit set is skipped, while the same empty
                    // page with the bit clear reaches the callback.
                    if (CollectionUtils.isNotEmpty(items) || (0x10000 & flags) == 0) {
                        if (callback != null) {
                            callback.onCategories(items, categoryBundleId, error);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void consume(String categoryBundleId, final CategoryCallback callback) {

        if (TextUtils.isEmpty(categoryBundleId)) {
            if (callback != null) {
                // No request is made: the callback gets null and ConnectionError.noError at once,
                // on the caller's thread.
                callback.onCategory(null, ConnectionError.noError);
            }
        } else {
            categoryRemote.loadCategory(categoryBundleId, 259, new ResultCallback<Category>() {

                @Override
                public void onResult(@Nullable Category item, int flags, @NonNull ConnectionError error) {
                    if (item != null || (0x10000 & flags) == 0) {
                        if (callback != null) {
                            callback.onCategory(item, error);
                        }
                    }
                }
            });
        }
    }
}
