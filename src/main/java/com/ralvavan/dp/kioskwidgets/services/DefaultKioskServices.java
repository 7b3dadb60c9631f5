/*
 * Supplies the kiosk services behind KioskServices, building each concrete implementation the
 * first time its getter is called and returning that same instance afterwards. The six getters are
 * independent of each other: each reads and writes only its own field.
 */
package com.ralvavan.dp.kioskwidgets.services;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.issue.IssueLoader;
import com.ralvavan.dp.kioskwidgets.issue.IssueLoading;
import com.ralvavan.dp.kioskwidgets.services.category.CategoryService;
import com.ralvavan.dp.kioskwidgets.services.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.dp.kioskwidgets.download.IssueDownloadManager;
import com.ralvavan.dp.kioskwidgets.services.session.SessionService;
import com.ralvavan.dp.kioskwidgets.services.session.SessionServiceImpl;
import com.ralvavan.dp.kioskwidgets.subscription.SubscriptionApi;
import com.ralvavan.dp.kioskwidgets.subscription.SubscriptionManagerImpl;
import com.ralvavan.dp.kioskwidgets.category.CategoryManagerBinder;
import com.ralvavan.dp.kioskwidgets.category.CategoryManagerImpl;

public class DefaultKioskServices implements KioskServices {

    private DownloadApi subscriptionService;
    private CategoryManagerBinder titleService;
    private CategoryService categoryService;
    private SessionService sessionService;
    private SubscriptionApi issueService;
    private IssueLoading accountManager;

    private Context context;

    public DefaultKioskServices(Context context) {
        this.context = context;
    }

    @Override
    public SubscriptionApi getIssueService() {
        // The null check makes creation lazy: the first call builds SubscriptionManagerImpl and
        // later calls return the cached one, so every caller shares one object.
        if (issueService == null) {
            issueService = new SubscriptionManagerImpl();
        }
        return issueService;
    }

    @Override
    public DownloadApi getSubscriptionService() {
        // Same lazy pattern; IssueDownloadManager is built once and then reused.
        if (subscriptionService == null) {
            subscriptionService = new IssueDownloadManager();
        }
        return subscriptionService;
    }

    @Override
    public CategoryManagerBinder getTitleService() {
        // Same lazy pattern; CategoryManagerImpl is built once and then reused.
        if (titleService == null) {
            titleService = new CategoryManagerImpl();
        }
        return titleService;
    }

    @Override
    public CategoryService getCategoryService() {
        // Because the instance is cached, managers set on the returned CategoryServiceImpl stay in
        // place for every later caller.
        if (categoryService == null) {
            categoryService = new CategoryServiceImpl();
        }
        return categoryService;
    }

    @Override
    public SessionService getSessionService() {
        // Because the instance is cached, collaborators set on the returned SessionServiceImpl
        // stay in place for every later caller.
        if (sessionService == null) {
            sessionService = new SessionServiceImpl();
        }
        return sessionService;
    }

    @Override
    public IssueLoading getAccountManager() {
        if (accountManager == null) {
            accountManager = new IssueLoader();
        }
        return accountManager;
    }
}
