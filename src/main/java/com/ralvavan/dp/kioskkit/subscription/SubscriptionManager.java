/*
 * Fetches subscription products through KioskKitController and shares the results through four
 * RequestCache instances, one for each kind of query. Each public query builds a text key. It then
 * gives the matching cache a CacheCallback. That callback's onPending delivers what the controller
 * already holds, with noError. Its onNotified asks the controller to load the data and delivers
 * the loaded list with the flags and error it came with. Its onItemReady passes each result on to
 * a waiting requester. getSubscriptionByTitle reuses the SKU path for a single id, and clearCaches
 * empties all four caches.
 */
package com.ralvavan.dp.kioskkit.subscription;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.product.ProductType2;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.ProductErrorListener;
import com.ralvavan.dp.kioskkit.callback.item.ItemListListener;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseListListener;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseStringListener;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.dp.kioskkit.subscription.api.SubscriptionService;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SubscriptionManager implements SubscriptionService {
    /**
     * Obtained once in the constructor from the controller's getInstance, and used both for stored
     * lookups and for load requests.
     */
    KioskKitController kioskManager;

    /**
     * Each query has its own cache, keyed by the strings from buildCacheKey. The callback type
     * parameter is the type of requester that each cache hands results back to.
     */
    private RequestCache<ResultCallback<List<Product2>>, List<Product2>> titleCache = new RequestCache<>();
    private RequestCache<ResultCallback<List<Product2>>, List<Product2>> userTitleCache = new RequestCache<>();
    private RequestCache<ResultCallback<List<Product2>>, List<Product2>> skuCache = new RequestCache<>();
    private RequestCache<ResultCallback<List<Product2>>, List<Product2>> allUserCache = new RequestCache<>();

    public SubscriptionManager(Context context) {
        this.kioskManager = KioskKitController.getInstance(context);
    }

    @Override
    public void getSubscriptionsByTitle(@NonNull final String titleId,
                                        final boolean local,
                                        int flags,
                                        @NonNull final ResultCallback<List<Product2>> callback) {
        // The key joins the operation name, the title id, the local flag and the current user's
        // id, so stored results are kept apart per title, per local choice and per user.
        String key = buildCacheKey("retrieveSubscriptionsByTitleID", titleId, local, kioskManager.getUserId());
        // CacheCallback is an inner class of RequestCache, so it is created on the same cache
        // instance that receives the request. The key and flags are given both to request and to
        // the callback.
        titleCache.request(key, flags, Objects.requireNonNull(titleCache).new CacheCallback(key, flags) {
            @Override
            public void onPending(int item) {
                // The local flag picks between the controller's local title subscriptions and its
                // regular title subscriptions, here and again after loading.
                deliver(local ? kioskManager.getLocalTitleSubscriptions(titleId) : kioskManager.getTitleSubscriptions(titleId), item, ConnectionError.noError);
            }

            @Override
            public void onNotified(final int flags) {
                kioskManager.requestTitle(titleId, new ProductErrorListener() {
                    @Override
                    public void onTitleLoaded(Title title, ConnectionError error) {
                        // an empty list is delivered when no title was loaded
                        deliver(title != null
                                ? (local ? kioskManager.getLocalTitleSubscriptions(titleId) : kioskManager.getTitleSubscriptions(titleId))
                                : new ArrayList<Product2>(), flags, error);
                    }
                });
            }

            @Override
            public void onItemReady(ResultCallback<List<Product2>> requester, List<Product2> item, int cacheFlags, @NonNull ConnectionError error) {
                // Forwards the item, flags and error to the requester unchanged. The three other
                // queries do the same in their onItemReady.
                requester.onResult(item, cacheFlags, error);
            }
        }, callback);
    }

    @Override
    public void getUserSubscriptionsByTitle(@NonNull final String titleId, int flags, @NonNull final ResultCallback<List<Product2>> callback) {
        // Unlike the title query above, this key has no local flag, because this lookup has no
        // such choice.
        String key = buildCacheKey("retrieveUserSubscriptionsByTitleID", titleId, kioskManager.getUserId());
        userTitleCache.request(key, flags, Objects.requireNonNull(userTitleCache).new CacheCallback(key, flags) {
            @Override
            public void onPending(int item) {
                deliver(kioskManager.getUserTitleSubscriptions(titleId), item, ConnectionError.noError);
            }

            @Override
            public void onNotified(final int flags) {
                kioskManager.requestUserTitleSubscriptions(titleId, new PurchaseStringListener() {
                    @Override
                    public void onSubscriptionsLoaded(String titleId, List<Product2> products, ConnectionError error) {
                        // The listener's titleId parameter shadows the outer one. Only the
                        // products and the error are forwarded, under the flags captured in
                        // onNotified.
                        deliver(products, flags, error);
                    }
                });
            }

            @Override
            public void onItemReady(ResultCallback<List<Product2>> requester, List<Product2> item, int cacheFlags, @NonNull ConnectionError error) {
                requester.onResult(item, cacheFlags, error);
            }
        }, callback);
    }

    @Override
    public void getAllUserSubscriptions(int flags, final ResultCallback<List<Product2>> callback) {
        // The key holds only the operation name and the user id, so each user gets one entry for
        // all titles.
        String key = buildCacheKey("retrieveAllUserSubscriptions", kioskManager.getUserId());
        allUserCache.request(key, flags, Objects.requireNonNull(allUserCache).new CacheCallback(key, flags) {
            @Override
            public void onPending(int item) {
                deliver(kioskManager.getSubscribedProducts(), item, ConnectionError.noError);
            }

            @Override
            public void onNotified(final int flags) {
                kioskManager.requestAllUserSubscriptions(new PurchaseListListener() {
                    @Override
                    public void onPurchasesLoaded(List<Product2> purchases, ConnectionError error) {
                        deliver(purchases, flags, error);
                    }
                });
            }

            @Override
            public void onItemReady(ResultCallback<List<Product2>> requester, List<Product2> item, int cacheFlags, @NonNull ConnectionError error) {
                requester.onResult(item, cacheFlags, error);
            }
        }, callback);
    }

    @Override
    public void getSubscriptionByTitle(String titleId, int flags, final ResultCallback<Product2> callback) {
        // The title id is passed as a one-element SKU list. A call with "t1" therefore shares the
        // SKU cache under the key "retrieveSubscriptionsBySku", then the list, then the user id.
        getSubscriptionsBySku(Collections.singletonList(titleId), flags, new ResultCallback<List<Product2>>() {
            @Override
            public void onResult(@Nullable List<Product2> product2s, int cacheFlags, @NonNull ConnectionError error) {
                // A null or empty list yields null. Otherwise only the first product is returned,
                // and any further products are dropped.
                callback.onResult(product2s != null && product2s.size() > 0 ? product2s.get(0) : null, cacheFlags, error);
            }
        });
    }

    @Override
    public void getSubscriptionsBySku(final List<String> skus,
                                      int flags,
                                      ResultCallback<List<Product2>> callback) {
        // The whole SKU list is one element of the join, so the key depends on how that list
        // renders as text.
        String key = buildCacheKey("retrieveSubscriptionsBySku", skus, kioskManager.getUserId());
        skuCache.request(key, flags, Objects.requireNonNull(skuCache).new CacheCallback(key, flags) {
            @Override
            public void onPending(int item) {
                deliver(kioskManager.getProductsBySku(skus), item, ConnectionError.noError);
            }

            @Override
            public void onNotified(final int flags) {
                kioskManager.requestProductsBySku(skus, ProductType2.SUBSCRIPTION_PRODUCT, new ItemListListener() {
                    @Override
                    public void onItemsLoaded(List<Product2> list, boolean serverRequest, ConnectionError error) {
                        // When the listener reports a server request, 0x20000 is ORed into the
                        // flags. For example, flags 0x1 become 0x20001, which lets the requester
                        // tell the two cases apart.
                        deliver(list, serverRequest ? flags | 0x20000 : flags, error);
                    }
                });
            }

            @Override
            public void onItemReady(ResultCallback<List<Product2>> requester, List<Product2> item, int cacheFlags, @NonNull ConnectionError error) {
                requester.onResult(item, cacheFlags, error);
            }
        }, callback);
    }

    private String buildCacheKey(Object... object) {
        // The parts are joined with single spaces. For example, "retrieveAllUserSubscriptions" and
        // user "u1" give "retrieveAllUserSubscriptions u1".
        return StringUtils.join(object, " ");
    }

    @Override
    public void clearCaches() {
        // All four caches are cleared together, so no query keeps stale results after a reset.
        titleCache.clearAll();
        userTitleCache.clearAll();
        skuCache.clearAll();
        allUserCache.clearAll();
    }
}
