/*
 * Implements ItemsLoader by turning kiosk widget service results into FeatureListCallback and
 * ProductListCallback calls. Four methods query the product service from the application's kiosk
 * manager factory, and loadSorted queries the subscription service; each passes 259 and an
 * anonymous ResultCallback. Every callback follows one pattern: it keeps the last error-free
 * result in a field and skips delivery when bit 0x10000 of the flag is set. Otherwise it hands on
 * the kept list or, failing that, an error message built by reportError. The Context is kept only
 * to read that message's string resource.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.callback.catalog.ErrorOnlyCallback;
import com.ralvavan.storekit.controller.callback.catalog.FeatureListCallback;
import com.ralvavan.storekit.controller.callback.catalog.ProductListCallback;
import com.ralvavan.storekit.controller.service.catalog.ItemsLoader;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads collections via the kiosk widgets services.
 */
public class CollectionLoader implements ItemsLoader {
    /**
     * Used only by reportError to look up R.string.error.
     */
    private Context context;
    private IssueLoader collectionService;
    private IssueSource issueRepository;

    public CollectionLoader(Context context) {
        this.context = context;
        // Both services come from the application singleton's factory, so
        // StoreKitApplication.getInstance() must be ready before this constructor runs.
        this.collectionService = StoreKitApplication.getInstance().getKioskManagerFactory().getProductService();
        this.issueRepository = StoreKitApplication.getInstance().getKioskManagerFactory().getSubscriptionService();
    }

    @Override
    public void loadByKey(final String key, final FeatureListCallback callback) {
        // Filtered load for one key with false as the second argument; the anonymous callback's
        // field lets a later onResult call reuse a list from an earlier one.
        collectionService.loadFilteredIssues(key, false, 259, new ResultCallback<List<Product2>>() {

            // Holds the last list received without error and outlives a single onResult call, so a
            // later call that reports an error still delivers this list instead of an error.
            private List<Product2> products;

            @Override
            public void onResult(@Nullable List<Product2> result, int flag, @NonNull ConnectionError error) {
                if (ConnectionError.isNoError(error)) {
                    // A null result with no error becomes an empty list, so this branch never
                    // hands null to onProducts.
                    products = result == null ? new ArrayList<Product2>() : result;
                }
                // Calls with bit 0x10000 set in flag may update products but notify no one; e.g.
                // flag 0x10001 is skipped and flag 0x1 is delivered.
                if (callback != null && (0x10000 & flag) == 0) {
                    // An error is reported only when no error-free list has been kept yet.
                    if (products != null || ConnectionError.isNoError(error)) {
                        callback.onProducts(key, products);
                    } else {
                        reportError(callback, error);
                    }
                }
            }

        });
    }

    @Override
    public void refresh(final String key, final FeatureListCallback callback) {
        // Same handling as loadByKey, but through loadIssues without the false argument.
        collectionService.loadIssues(key, 259, new ResultCallback<List<Product2>>() {

            private List<Product2> products;

            @Override
            public void onResult(@Nullable List<Product2> result, int flag, @NonNull ConnectionError error) {
                if (ConnectionError.isNoError(error)) {
                    products = result == null ? new ArrayList<Product2>() : result;
                }
                if (callback != null && (0x10000 & flag) == 0) {
                    if (products != null || ConnectionError.isNoError(error)) {
                        callback.onProducts(key, products);
                    } else {
                        reportError(callback, error);
                    }
                }
            }
        });
    }

    @Override
    public void loadAll(final FeatureListCallback callback) {
        // Unfiltered page load; with no key to echo, onProducts receives an empty key.
        collectionService.loadPage(259, new ResultCallback<List<Product2>>() {

            private List<Product2> products;

            @Override
            public void onResult(@Nullable List<Product2> result, int flag, @NonNull ConnectionError error) {
                if (ConnectionError.isNoError(error)) {
                    products = result == null ? new ArrayList<Product2>() : result;
                }
                if (callback != null && (0x10000 & flag) == 0) {
                    if (products != null || ConnectionError.isNoError(error)) {
                        callback.onProducts("", products);
                    } else {
                        reportError(callback, error);
                    }
                }
            }
        });
    }

    @Override
    public void loadByKeys(final List<String> keys, final FeatureListCallback callback) {
        // Loads products for several ids; onProducts again gets an empty key, the same as from
        // loadAll.
        collectionService.loadIssuesByIds(keys, 259, new ResultCallback<List<Product2>>() {
            private List<Product2> products;

            @Override
            public void onResult(@Nullable List<Product2> result, int flag, @NonNull ConnectionError error) {
                if (ConnectionError.isNoError(error)) {
                    products = result == null ? new ArrayList<Product2>() : result;
                }
                if (callback != null && (0x10000 & flag) == 0) {
                    if (products != null || ConnectionError.isNoError(error)) {
                        callback.onProducts("", products);
                    } else {
                        reportError(callback, error);
                    }
                }
            }
        });
    }

    @Override
    public void loadSorted(final List<String> keys, final ProductListCallback callback) {
        // Queries the subscription service instead, with false, -1 and -1 as extra arguments, and
        // yields Title objects.
        issueRepository.loadIssuesByIds(keys, 259, false, -1, -1, new ResultCallback<List<Title>>() {

            private List<Title> titles;

            @Override
            public void onResult(@Nullable List<Title> result, int flag, @NonNull ConnectionError error) {
                if (ConnectionError.isNoError(error)) {
                    // Unlike the product methods, a null result stays null, so onEntries can
                    // receive a null list when no error is reported.
                    titles = result;
                }
                if (callback != null && (0x10000 & flag) == 0) {
                    if (titles != null || ConnectionError.isNoError(error)) {
                        // The requested keys are passed back alongside the titles.
                        callback.onEntries(titles, keys);
                    } else {
                        reportError(callback, error);
                    }
                }
            }
        });
    }

    /**
     * The message is the localized error string, then " : ", then the error's code;
     * error.getErrorCode() must be non-null or this call throws.
     */
    private void reportError(ErrorOnlyCallback callback, ConnectionError error) {
        callback.onError(context.getResources().getString(R.string.error) + " : " + error.getErrorCode().getCode());
    }
}
