/*
 * Chains two loads: it fetches a category through the category manager, reports it, then uses the
 * category's item type to fetch issues, titles or subcategories from the matching manager and
 * reports that list with the same category. The three managers are set once through the setters
 * before any load and are shared by every load made on this instance.
 */
package com.ralvavan.dp.kioskwidgets.services.category;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.grouping.GroupType;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public class CategoryServiceImpl implements CategoryService {

    private IssueService issueManager;
    private IssueSource titleManager;
    private com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService categoryManager;

    public CategoryServiceImpl() {
    }

    @Override
    public void setIssueManager(IssueService issueManager) {
        // The first call sets the manager; later calls keep it and only print a stack trace of an
        // exception that is never thrown. Passing null leaves the slot open for a later call.
        if (this.issueManager == null) {
            this.issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + this.issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(IssueSource titleManager) {
        // Same set-once rule as setIssueManager.
        if (this.titleManager == null) {
            this.titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + this.titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setCategoryManager(com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService categoryManager) {
        // Same set-once rule as setIssueManager.
        if (this.categoryManager == null) {
            this.categoryManager = categoryManager;
        } else {
            new RuntimeException("KioskKit Category Manager " + this.categoryManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void loadCategory(String categoryId, int page, CategoryCallback callback) {
        // Passes -1 for both offset and limit; how that is read is left to the managers the
        // request reaches.
        loadCategory(categoryId, page, -1, -1, callback);
    }

    @Override
    public void loadCategory(final String categoryId, final int page, final int offset, final int limit, final CategoryCallback callback) {
        // categoryManager must be set before this call, since it is used straight away; each item
        // load starts only from this result.
        categoryManager.loadCategory(categoryId, page, new ResultCallback<Category>() {

            @Override
            public void onResult(@Nullable final Category category, int statusCode, @NonNull ConnectionError error) {
                // The callback may be null; each step checks it, while the item load still runs.
                if (callback != null) {
                    callback.onCategory(category, statusCode, error);
                }
                // A null category ends the chain after onCategory, so no item list is requested.
                if (category != null) {
                    // The item type selects exactly one follow-up load; a type matching none of
                    // ISSUE, TITLE or CATEGORY also ends the chain after onCategory.
                    if (GroupType.ISSUE.equals(category.getItemsType())) {
                        issueManager.searchIssues(categoryId, page, offset, limit, null, new ResultCallback<List<IssueKiosk>>() {

                            @Override
                            public void onResult(@Nullable List<IssueKiosk> issues, int statusCode, @NonNull ConnectionError error) {
                                // A null issue list is dropped without any callback, unlike the
                                // title and subcategory branches, which forward a null list with
                                // its status code and error.
                                if (issues != null && callback != null) {
                                    callback.onIssues(category, issues, statusCode, error);
                                }
                            }

                        });
                    } else if (GroupType.TITLE.equals(category.getItemsType())) {
                        titleManager.loadIssues(categoryId, page, offset, limit, new ResultCallback<List<Title>>() {

                            @Override
                            public void onResult(@Nullable List<Title> titles, int statusCode, @NonNull ConnectionError error) {
                                if (callback != null) {
                                    callback.onTitles(category, titles, statusCode, error);
                                }
                            }

                        });
                    } else if (GroupType.CATEGORY.equals(category.getItemsType())) {
                        categoryManager.loadSubCategories(categoryId, page, offset, limit, new ResultCallback<List<Category>>() {

                            @Override
                            public void onResult(@Nullable List<Category> subCategories, int statusCode, @NonNull ConnectionError error) {
                                if (callback != null) {
                                    callback.onSubCategories(category, subCategories, statusCode, error);
                                }
                            }

                        });
                    }
                }
            }
        });
    }

}
