package com.ralvavan.dp.kioskwidgets.service;

import com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;

/**
 * Provides access to services needed by Kiosk Widgets without using dependency injection.
 */
public interface ServiceLocator {

    IssueService getIssueService();

    CategoryService getCategoryService();

    IssueSource getSubscriptionService();

    IssueLoader getProductService();
}
