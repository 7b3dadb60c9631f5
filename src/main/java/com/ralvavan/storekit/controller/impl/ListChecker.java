/*
 * Runs two asynchronous queries against the product service and reports back through callbacks.
 * loadIds fetches the products for a list of ids and passes them on as they come. loadItems loads
 * a page of products and reports whether it overlaps the given products. Both report failures
 * through reportError, which builds a message from a string resource and the error code. A null
 * callback makes either result be dropped silently.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.catalog.CategoryLoader;
import com.ralvavan.storekit.controller.callback.catalog.ErrorOnlyCallback;
import com.ralvavan.storekit.controller.callback.catalog.FeatureListCallback;
import com.ralvavan.storekit.controller.callback.catalog.StringListCallback;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class ListChecker implements CategoryLoader {

    // Attributes
    private Context context;
    /**
     * The service is taken from the manager factory once, in the constructor.
     */
    private IssueLoader service;


    //Constructor
    public ListChecker(Context context) {
        this.context = context;
        this.service = StoreKitApplication.getInstance().getKioskManagerFactory().getProductService();
    }

    // Methods
    @Override
    public void loadIds(final List<String> listId, final FeatureListCallback callback) {

        // 259 is the same value that loadPage passes below.
        service.loadIssuesByIds(listId, 259, new ResultCallback<List<Product2>>() {
            @Override
            public void onResult(@Nullable List<Product2> products, int i, @NonNull ConnectionError connectionError) {
                if (callback != null) {
                    if (connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                        // products is @Nullable in this callback and is forwarded unchanged.
                        callback.onProducts("", products); // return a product list
                    } else {
                        reportError(callback, connectionError);
                    }
                }
            }
        });
    }

    @Override
    public void loadItems(final List<Product2> products, final StringListCallback callback) {   // reports whether any of the given products is in the loaded page

        service.loadPage(259, new ResultCallback<List<Product2>>() {
            @Override
            public void onResult(@Nullable List<Product2> list, int i, @NonNull ConnectionError connectionError) {
                if (callback != null) {
                    if (connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                        // Copying the list keeps retainAll from changing the caller's list.
                        // Matching relies on Product2.equals.
                        List<Product2> listFilter = new ArrayList<Product2>(products);
                        listFilter.retainAll(list);
                        // The flag is true when at least one product matches. For example,
                        // products [A, B] and a page [B, C] leave [B] after retainAll, which gives
                        // true. With no shared product the result is false.
                        boolean containsAll = !listFilter.isEmpty();

                        // The first argument is always null, so only the boolean carries
                        // information.
                        callback.onItems(null, containsAll);
                    } else {
                        reportError(callback, connectionError);
                    }
                }
            }
        });
    }

    private void reportError(ErrorOnlyCallback callback, ConnectionError connectionError) {
        // Produces "<error text> : <code>", where the code comes from the ConnectionError's
        // ErrorCode.
        callback.onError(context.getResources().getString(R.string.error) + " : " + connectionError.getErrorCode().getCode());
    }
}
