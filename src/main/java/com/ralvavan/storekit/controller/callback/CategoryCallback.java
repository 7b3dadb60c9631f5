/*
 * Receives the result of a category request, either one category or a tagged list, each paired
 * with a connection error.
 */
package com.ralvavan.storekit.controller.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

public interface CategoryCallback {

    void onCategory(Category category, ConnectionError error);

    void onCategories(List<Category> categories, String tag, ConnectionError error);
}
