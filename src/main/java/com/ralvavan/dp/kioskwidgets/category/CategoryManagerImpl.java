/*
 * Stores one issue service, one issue source and one category service, each accepted only once
 * through its setter.
 */
package com.ralvavan.dp.kioskwidgets.category;

import com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;

public class CategoryManagerImpl implements CategoryManagerBinder {

    private IssueService issueManager;
    private IssueSource titleManager;
    private CategoryService categoryManager;

    @Override
    public void setIssueManager(IssueService issueManager) {
        // A field takes a value only while it is still null, so the first value wins. Passing null
        // leaves the slot open for a later call.
        if (this.issueManager == null) {
            this.issueManager = issueManager;
        } else {
            // The exception is built only to print its stack trace and is not thrown. The caller
            // carries on, and the new value is dropped.
            new RuntimeException("KioskKit Issue Manager " + this.issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(IssueSource titleManager) {
        if (this.titleManager == null) {
            this.titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + this.titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setCategoryManager(CategoryService categoryManager) {
        if (this.categoryManager == null) {
            this.categoryManager = categoryManager;
        } else {
            new RuntimeException("KioskKit Category Manager " + this.categoryManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }
}
