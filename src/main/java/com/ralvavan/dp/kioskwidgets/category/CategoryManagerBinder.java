/*
 * Declares the setters that hand the issue service, issue source and category service to a
 * category manager at application start.
 */
package com.ralvavan.dp.kioskwidgets.category;

import com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;

public interface CategoryManagerBinder {
    void setIssueManager(IssueService issueManager);

    void setTitleManager(IssueSource titleManager);

    void setCategoryManager(CategoryService categoryManager);
}
