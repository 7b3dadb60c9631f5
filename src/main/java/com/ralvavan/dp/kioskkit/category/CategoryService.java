package com.ralvavan.dp.kioskkit.category;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * CategoryService offers a service to deal with requests about categories (shelf)
 */
public interface CategoryService {

    /**
     * Load page categories based on the given parameters.
     *
     * @param page         , the wanted page number for the Category.
     * @param itemsPerPage , the wanted page size for the Category.
     * @param itemsType    , the wanted type of the category items.
     * @param callback     , a callback to retrieve the categories.
     */
    void loadCategoriesPage(int page, int itemsPerPage, int itemsType, @NonNull ResultCallback<List<Category>> callback);

    /**
     * Load all the categories based on the given parameters.
     *
     * @param itemsType , the wanted type of the category items.
     * @param callback  , a callback to retrieve the categories.
     */
    void loadCategories(int itemsType, @NonNull ResultCallback<List<Category>> callback);

    /**
     * Load a category based on the given parameters.
     *
     * @param categoryId , the category id we want.
     * @param itemsType  , the wanted type of the category items.
     * @param callback   , a callback to retrieve the category.
     */
    void loadCategory(@NonNull String categoryId, int itemsType, @NonNull ResultCallback<Category> callback);

    /**
     * Load all the subcategories, based on the given parameters.
     *
     * @param categoryId   , the category id we want the subcategories.
     * @param page         , the wanted page number for the SubCategory.
     * @param itemsPerPage , the wanted page size for the Subcategory.
     * @param itemsType    , the wanted type of the category items.
     * @param callback     , a callback to retrieve the categories.
     */
    void loadSubCategories(@NonNull String categoryId, int page, int itemsPerPage, int itemsType, @NonNull ResultCallback<List<Category>> callback);

    /**
     * Release resources
     */
    void release();

    /**
     * clear the cache
     */
    void clear();
}
