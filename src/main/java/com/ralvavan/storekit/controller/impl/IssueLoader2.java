/*
 * Forwards three kinds of kiosk lookups to listeners without changing the results: an issue's
 * status and an issue list from the issue service, and a title from the catalog service. Each
 * method starts one request with 259 and passes its result straight to the caller's listener or
 * callback, skipping the call when that is null.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.ProductListener;
import com.ralvavan.storekit.listeners.IssueLoadListener;

import java.util.List;

/**
 * Loads issues and titles through the kiosk services.
 */
public class IssueLoader2 implements ProductListener {

    /**
     * Protected, so subclasses can reach both services directly.
     */
    protected IssueService widgetService;
    protected CatalogService kioskService;

    public IssueLoader2(Context context) {
        this.widgetService = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        this.kioskService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCatalogService();
    }

    @Override
    public void loadStatus(String issueId, final IssueLoadListener listener) {
        // The listener gets the IssueKiosk and error as received; a null result is passed through.
        widgetService.loadIssue(issueId, 259, new ResultCallback<IssueKiosk>() {
            @Override
            public void onResult(@Nullable IssueKiosk result, int requestId, @NonNull ConnectionError error) {
                if (listener != null) {
                    listener.onIssueLoaded(result, error);
                }
            }
        });
    }

    @Override
    public void loadProductDetails(Issue entry, final IssueLoadListener listener) {
        // Lists the issues of the entry's title bundle, not of the entry itself; entry must be
        // non-null since getTitleBundleId is called on it directly.
        widgetService.loadIssueList(entry.getTitleBundleId(), 259, new ResultCallback<List<IssueKiosk>>() {
            @Override
            public void onResult(@Nullable List<IssueKiosk> result, int requestId, @NonNull ConnectionError error) {
                if (listener != null) {
                    listener.onIssuesListLoaded(result, error);
                }
            }
        });
    }

    @Override
    public void loadCollection(String key, final ProgressCallback callback) {
        // Only the title and request id reach onProgress; the ConnectionError is not passed on.
        kioskService.fetchTitle(key, 259, new ResultCallback<Title>() {

            @Override
            public void onResult(@Nullable Title result, int requestId, @NonNull ConnectionError error) {
                if (callback != null) {
                    callback.onProgress(result, requestId);
                }
            }
        });
    }

}
