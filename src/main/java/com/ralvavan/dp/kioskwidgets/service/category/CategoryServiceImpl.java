/*
 * Presenter-level category service that forwards every load to a KioskKit category service
 * supplied once at startup. Callers must call setKioskCategoryService before any load, release or
 * refresh, because each of those calls dereferences that field. The shorter page methods fill in
 * default offset and size and defer to the full overloads.
 */
package com.ralvavan.dp.kioskwidgets.service.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService;

import java.util.List;

public class CategoryServiceImpl implements CategoryService {

    protected Context context;
    /**
     * Null until setKioskCategoryService runs; later calls cannot replace it.
     */
    protected com.ralvavan.dp.kioskkit.category.CategoryService kioskCategoryService;

    public CategoryServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setKioskCategoryService(com.ralvavan.dp.kioskkit.category.CategoryService kioskCategoryService) {
        if(this.kioskCategoryService == null) {
            this.kioskCategoryService = kioskCategoryService;
        } else {
            // A second set keeps the first service. The exception is only created and its stack
            // trace printed, never thrown, so the caller continues normally.
            new RuntimeException("KioskKit Category Service " + this.kioskCategoryService.getClass() + " has already been set. Set this service only once when application is starting.").printStackTrace();
        }
    }

    /**
     * Loads details of a category
     */
    @Override
    public void loadCategory(@NonNull String catId, int storeId, @NonNull ResultCallback<Category> callback) {
        kioskCategoryService.loadCategory(catId, storeId, callback);
    }

    @Override
    public void loadCategoriesPage(int storeId, @NonNull ResultCallback<List<Category>> callback) {
        // Shorthand for the paged overload with offset and size both -1, the same pair that
        // loadSubCategoriesPage uses.
        loadCategoriesPage(storeId, -1, -1, callback);
    }

    public void loadCategoriesPage(int storeId, int offset, int size, @NonNull ResultCallback<List<Category>> callback) {
        kioskCategoryService.loadCategoriesPage(storeId, offset, size, callback);
    }

    @Override
    public void loadSubCategoriesPage(@NonNull String categoryId, int storeId, @NonNull ResultCallback<List<Category>> callback) {
        loadSubCategories(categoryId, storeId, -1, -1, callback);
    }

    @Override
    public void loadSubCategories(@NonNull String categoryId, int storeId, int offset, int size, @NonNull ResultCallback<List<Category>> callback) {
        kioskCategoryService.loadSubCategories(categoryId, storeId, offset, size, callback);
    }

    @Override
    public void loadCategories(int storeId, @NonNull ResultCallback<List<Category>> callback) {
        kioskCategoryService.loadCategories(storeId, callback);
    }

    @Override
    public void release() {
        // release maps to the KioskKit clear, while refresh below maps to its release; keep this
        // pairing in mind when changing either method.
        kioskCategoryService.clear();
    }

    @Override
    public void refresh() {
        kioskCategoryService.release();
    }
}
