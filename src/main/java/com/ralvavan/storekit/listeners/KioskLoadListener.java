/*
 * Callback for kiosk browsing loads: categories under a parent category, and the sections and
 * issues of a category, each paired with a connection error. A separate method reports a failure
 * tied to one category.
 */
package com.ralvavan.storekit.listeners;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface KioskLoadListener {

    void onCategoriesLoaded(List<Category> categories, Category parentCategory, ConnectionError error);

    void onCategoryError(Category category, ConnectionError error);

    void onSectionsLoaded(List<Title> sections, Category category, ConnectionError error);

    void onIssuesLoaded(List<IssueKiosk> issues, Category category, ConnectionError error);
}
