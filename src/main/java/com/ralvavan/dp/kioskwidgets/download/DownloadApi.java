/*
 * Declares the download contract. A download starts by product or by issue id, results reach
 * per-call and registered listeners, and callers can ask for a completion signal once a download
 * has ended. The remaining methods inject the loader, issue service and issue source.
 */
package com.ralvavan.dp.kioskwidgets.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.keyed.KeyedItem;

public interface DownloadApi {

    void downloadIssue(Product2 product, String issueId, String issueState, DownloadListener listener);
    void downloadIssueById(String issueId, String issueState, DownloadListener downloadListener);
    void requestDownload(DownloadCompletion callback);
    void addListener(DownloadListener listener);
    void removeListener(DownloadListener listener);

    void setSubscriptionManager(com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader subscriptionManager);

    void setIssueManager(IssueService issueManager);

    void setTitleManager(IssueSource titleManager);

    interface DownloadListener {
        /**
         * Product and issue id may be null; the state is marked non-null.
         */
        void onDownloadResult(@Nullable Product2 product, @Nullable String issueId, @NonNull PurchaseState state);
    }

    /**
     * The key lets an implementation tell completion callbacks apart, which IssueDownloadManager
     * uses to signal each key once.
     */
    interface DownloadCompletion extends KeyedItem {
        void onDownloadFinished();
    }
}
