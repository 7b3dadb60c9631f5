/*
 * Adapts the shared download service to the CatalogDownloader contract. It starts an issue
 * download and relays the service's single result callback to the caller's ItemSelectListener.
 */
package com.ralvavan.storekit.controller.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.callback.item.ItemSelectListener;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.catalog.CatalogDownloader;

public class IssueDownloader implements CatalogDownloader {

    // Attributes
    private DownloadApi service;

    // Constructor
    public IssueDownloader() {
        // The service is fetched once from the application singleton, so the application must be
        // initialised before construction.
        this.service = StoreKitApplication.getInstance().getKioskPresentationFactory().getSubscriptionService();
    }


    @Override
    public void downloadCatalog(Product2 issueId, String metaStoreId, String url, final ItemSelectListener listener) {
        this.service.downloadIssue(issueId, metaStoreId, url, new DownloadApi.DownloadListener() {
            @Override
            public void onDownloadResult(@Nullable Product2 object, @Nullable String downloadStoreId, @NonNull PurchaseState purchaseState) {
                // The product and store id may be null, and the purchase state is always present.
                // The listener is called without a null check, so it has to be non-null when the
                // result arrives.
                listener.onItemSelected(object, downloadStoreId, purchaseState);
            }
        });
    }
}
