/*
 * Loads one category through the presentation layer's category service and relays its four kinds
 * of answer to a KioskLoadListener. Every category answer is forwarded, to onCategoryError
 * whatever the error. Issues, titles and subcategories are forwarded only when the list is
 * non-empty or bit 0x10000 of flags is clear.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.services.category.CategoryService;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.StoreLoader;
import com.ralvavan.storekit.listeners.KioskLoadListener;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CategoryLoader implements StoreLoader {

    protected Context context;
    protected CategoryService categoryService;

    public CategoryLoader(Context context) {
        this.context = context;
        // Uses the service stored through getKioskPresentationFactory, which must have been set on
        // StoreKitApplication before this constructor runs.
        categoryService = StoreKitApplication.getInstance().getKioskPresentationFactory().getCategoryService();
    }

    @Override
    public void loadStore(String categoryBundleId, final KioskLoadListener listener) {
        categoryService.loadCategory(categoryBundleId, 259, new CategoryService.CategoryCallback() {

            @Override
            public void onCategory(Category categoryKiosk, int flags, ConnectionError error) {
                // No filtering here: each category answer reaches a non-null listener, even a null
                // category or one carrying an error.
                if (listener != null) {
                    listener.onCategoryError(categoryKiosk, error);
                }
            }

            @Override
            public void onIssues(Category categoryKiosk, List<IssueKiosk> issues, int flags, ConnectionError error) {
                // The same rule guards all three list callbacks. For example, an empty issue list
                // with the bit set is dropped, while one with the bit clear is forwarded.
                if (CollectionUtils.isNotEmpty(issues) || (0x10000 & flags) == 0) {
                    if (listener != null) {
                        listener.onIssuesLoaded(issues, categoryKiosk, error);
                    }
                }
            }

            @Override
            public void onTitles(Category categoryKiosk, List<Title> titles, int flags, ConnectionError error) {
                if (CollectionUtils.isNotEmpty(titles) || (0x10000 & flags) == 0) {
                    if (listener != null) {
                        listener.onSectionsLoaded(titles, categoryKiosk, error);
                    }
                }
            }

            @Override
            public void onSubCategories(Category categoryKiosk, List<Category> subCategories, int flags, ConnectionError error) {
                if (CollectionUtils.isNotEmpty(subCategories) || (0x10000 & flags) == 0) {
                    if (listener != null) {
                        listener.onCategoriesLoaded(subCategories, categoryKiosk, error);
                    }
                }
            }
        });
    }
}
