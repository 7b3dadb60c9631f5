/*
 * Hands out the kiosk widget services, creating each one on its first request from the Context
 * given at construction and returning that same instance afterwards. The issue service is an
 * IssuePresenter, the subscription source a DelegatingIssueSource and the product loader a
 * ProductServiceImpl. The locator only builds these objects; any further setup they need, such as
 * attaching a context or a data source, is left to callers.
 */
package com.ralvavan.dp.kioskwidgets.service;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.service.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService;
import com.ralvavan.dp.kioskwidgets.issue.presenter.IssuePresenter;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.service.product.ProductServiceImpl;
import com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader;
import com.ralvavan.dp.kioskwidgets.data.source.DelegatingIssueSource;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;

/**
 * Default implementation of ServiceLocator
 */
public class DefaultServiceLocator implements ServiceLocator {

    private Context context;


    private IssueService issueService;
    private CategoryService categoryService;
    private IssueSource subscriptionService;
    /**
     * Created without attach or setDataListener, so callers must make both calls before loading or
     * purchasing through it.
     */
    private IssueLoader productService;

    public DefaultServiceLocator(Context context) {
        this.context = context;
    }

    @Override
    public IssueService getIssueService() {

        if (issueService == null)
            issueService = new IssuePresenter(context);

        return issueService;
    }

    @Override
    public CategoryService getCategoryService() {
        if (categoryService == null)
            categoryService = new CategoryServiceImpl(context);
        return categoryService;
    }

    @Override
    public IssueSource getSubscriptionService() {
        if (subscriptionService == null) {
            subscriptionService = new DelegatingIssueSource(context);
        }
        return subscriptionService;
    }

    @Override
    public IssueLoader getProductService() {
        if (productService == null) {
            productService = new ProductServiceImpl(context);
        }
        return productService;
    }
}
