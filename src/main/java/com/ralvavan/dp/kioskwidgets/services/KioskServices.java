/*
 * Lists the six kiosk services the widgets obtain, each through its own no-argument getter;
 * DefaultKioskServices implements it by creating each one lazily and caching it.
 */
package com.ralvavan.dp.kioskwidgets.services;

import com.ralvavan.dp.kioskwidgets.issue.IssueLoading;
import com.ralvavan.dp.kioskwidgets.services.category.CategoryService;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.dp.kioskwidgets.services.session.SessionService;
import com.ralvavan.dp.kioskwidgets.subscription.SubscriptionApi;
import com.ralvavan.dp.kioskwidgets.category.CategoryManagerBinder;

public interface KioskServices {

    SubscriptionApi getIssueService();

    DownloadApi getSubscriptionService();

    CategoryManagerBinder getTitleService();

    CategoryService getCategoryService();

    SessionService getSessionService();

    IssueLoading getAccountManager();
}
