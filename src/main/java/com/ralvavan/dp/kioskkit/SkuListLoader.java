/*
 * Loads prices for a list of SKUs through a RequestCache keyed by the SKU list and the current
 * store session. The cache callback has three steps. onPending answers from the local ProductPrice
 * table. onNotified asks the in-app billing service and turns each ProductItem into a ProductPrice
 * holding its SKU and price. onItemReady hands each result, with its error, to the caller's
 * ResultCallback. RequestCache and requestOptions decide when each step runs.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.ProductPrice;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.store.inapp.model.ProductItem;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SkuListLoader {

    private KioskKitController manager;

    private RequestCache<ResultCallback<List<ProductPrice>>, List<ProductPrice>> cache = new RequestCache<ResultCallback<List<ProductPrice>>, List<ProductPrice>>();

    InAppBillingManager inAppManager;
    OrmHelper<ProductPrice, String> dao;

    public SkuListLoader(Context context, InAppBillingManager inAppManager, OrmHelper<ProductPrice, String> dao) {

        this.manager = KioskKitController.getInstance(context);
        this.inAppManager = inAppManager;
        this.dao = dao;
    }

    public void loadSkuList(@NonNull final List<String> skus, int requestOptions, @NonNull ResultCallback<List<ProductPrice>> callback) {

        // The key is built from the method name, the SKU list and the session key, so a different
        // list or store gets its own cache entry.
        final String key = buildCacheKey("retrieveSkuList", skus, getStoreKey());

        cache.request(key, requestOptions, cache.new CacheCallback(key, requestOptions) {

            // Retrieve from the local database
            @Override
            public void onPending(int requestOptions) {
                // Matches productId against the SKUs in batches, with no ordering and no limit; a
                // SKU missing locally is simply absent from the result.
                List<ProductPrice> productPrices = dao.queryInSorted("productId", skus, null, null);
                deliver(productPrices, requestOptions, ConnectionError.noError);
            }

            // Retrieve from the in-app billing service
            @Override
            public void onNotified(int requestOptions) {
                if (inAppManager != null && inAppManager.isBillingSupported()) {
                    inAppManager.requestProductData(skus,
                            new InAppBillingManager.ProductDataListener() {
                                @Override
                                public void onProductDataReceived(List<ProductItem> productItemList) {
                                    // A null list from the billing service is reported as an
                                    // error, and null items inside a list are skipped.
                                    if (productItemList != null) {
                                        List<ProductPrice> productPrices = new ArrayList<>(productItemList.size());
                                        for (ProductItem productItem : productItemList) {
                                            if (productItem != null) {
                                                ProductPrice.ProductPriceBuilder bld = new ProductPrice.ProductPriceBuilder(productItem.getSku());
                                                bld.withPrice(productItem.getPrice());
                                                productPrices.add(bld.build());
                                            }
                                        }
                                        deliver(productPrices, requestOptions, ConnectionError.noError);
                                    } else {
                                        deliver(null, requestOptions, new ConnectionError(ConnectionError.ErrorCode.BadParameter, "No data"));
                                    }
                                }
                            });
                } else {
                    // When there is no billing manager, or billing is unsupported, an error is
                    // delivered with a null list.
                    deliver(null, requestOptions, new ConnectionError(ConnectionError.ErrorCode.BadParameter, "inAppManager not initialized"));
                }
            }

            // Pass the result to callback
            @Override
            public void onItemReady(ResultCallback<List<ProductPrice>> resultCallback, List<ProductPrice> productPrices, int requestOptions, @NonNull ConnectionError error) {
                resultCallback.onResult(productPrices, requestOptions, error);
            }
        }, callback);
    }

    private String buildCacheKey(Object... parts) {
        return StringUtils.join(parts, " ");
    }

    public String getStoreKey() {
        // Read on each loadSkuList call, so the cache key follows the current session.
        return manager.getSession().getKey();
    }

}
