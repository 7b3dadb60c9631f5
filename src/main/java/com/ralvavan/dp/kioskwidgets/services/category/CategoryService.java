/*
 * Loads a category and then the items it groups, reporting the category and its issues, titles or
 * subcategories through one callback. The three setters inject the managers that the loads depend
 * on.
 */
package com.ralvavan.dp.kioskwidgets.services.category;

import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface CategoryService {

    void setIssueManager(IssueService issueManager);
    void setTitleManager(IssueSource titleManager);
    /**
     * Takes the lower-level category manager, a different type that shares this interface's simple
     * name.
     */
    void setCategoryManager(com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService categoryManager);

    /**
     * Use to load a category, get issues & titles
     */
    void loadCategory(String categoryId, int page, CategoryCallback callback);

    /**
     * Use to load a category, get issues & titles
     */
    void loadCategory(final String categoryId, final int page, final int offset, final int limit, CategoryCallback callback);

    /**
     * Only onCategory marks its category as nullable; the list methods receive the category the
     * list belongs to, together with that list's own status code and error.
     */
    interface CategoryCallback {

        void onCategory(@Nullable Category category, int statusCode, ConnectionError error);
        void onIssues(Category category, List<IssueKiosk> issues, int statusCode, ConnectionError error);
        void onTitles(Category category, List<Title> titles, int statusCode, ConnectionError error);
        void onSubCategories(Category category, List<Category> subCategories, int statusCode, ConnectionError error);

    }
}
