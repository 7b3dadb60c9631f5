/*
 * Contract the widgets use to load categories and subcategories for a store. Every method returns
 * void, so results come back only through a ResultCallback.
 */
package com.ralvavan.dp.kioskwidgets.service.category.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * Presenter operations related to category module
 */
public interface CategoryService {
    void setContext(Context context);

    /**
     * Implementations take the KioskKit category service that performs the actual loads; the shown
     * implementation accepts it only once.
     */
    void setKioskCategoryService(com.ralvavan.dp.kioskkit.category.CategoryService categoryService);

    void loadCategory(@NonNull String catId, int storeId, @NonNull ResultCallback<Category> callback);

    void loadCategoriesPage(int storeId, @NonNull ResultCallback<List<Category>> callback);

    void loadSubCategoriesPage(@NonNull String categoryId, int storeId, @NonNull ResultCallback<List<Category>> callback);

    void loadSubCategories(@NonNull String categoryId, int storeId, int offset, int size, @NonNull ResultCallback<List<Category>> callback);

    void loadCategories(int storeId, @NonNull ResultCallback<List<Category>> callback);

    void release();

    void refresh();
}
