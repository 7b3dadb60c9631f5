/*
 * Callbacks for category browsing results: the subcategories, titles or issues under a category
 * id, and the root categories. Each comes in a loaded and an updated form and carries a total
 * count and an error.
 */
package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface CategoryListener {
    void onCategoriesLoaded(String categoryId, List<Category> categories, int total, ConnectionError error);
    void onCategoriesUpdated(String categoryId, List<Category> categories, int total, ConnectionError error);
    void onProductsLoaded(String categoryId, List<Title> products, List<Category> categories, int total, ConnectionError error);
    void onProductsUpdated(String categoryId, List<Title> products, List<Category> categories, int total, ConnectionError error);
    void onIssuesLoaded(String categoryId, List<Issue> issues, List<Category> categories, int total, ConnectionError error);
    void onIssuesUpdated(String categoryId, List<Issue> issues, List<Category> categories, int total, ConnectionError error);
    /**
     * Failure and cancellation are reported by a numeric id, not by the category id string that
     * the other methods take.
     */
    void onFailure(int id, ConnectionError error);
    void onCancelled(int id, ConnectionError connectionError);
    /**
     * The root variants take no category id, only the list, the total and the error.
     */
    void onRootCategoriesLoaded(List<Category> categories, int total, ConnectionError connectionError);
    void onRootCategoriesUpdated(List<Category> categories, int total, ConnectionError connectionError);
}
