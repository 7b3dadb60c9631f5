package com.ralvavan.dp.kioskkit.cache.api;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.cache.listener.CategoryListener;

/**
 * Interface for category cache
 */
public interface CategoryCacheApi {

    /**
     * Request category.
     * @param language the language
     * @param listener the listener
     */
    void requestCategories(@NonNull String language, CategoryListener listener);

    /**
     * Request category details.
     * @param categoryId the category id
     * @param listener the listener
     */
    void requestCategoryDetails(String categoryId, CategoryListener listener);

    /**
     * @param categoryId the category id
     * @return if the category is up to date
     */
    boolean isUpToDate(@NonNull String categoryId);
}
