/*
 * Loads subscription products through a SubscriptionService and runs the purchase flow through
 * KioskKitController, reporting each outcome to an ItemSelectListener as a PurchaseState. attach
 * must run before downloadIssue or removeIssue, since only attach sets the controller.
 * setDataListener must run before any load, removeIssue or refresh. A purchase first resolves the
 * title from the controller's cache or loads it, then buys the product against that title's id.
 * removeIssue looks up a product and then goes through that same purchase path.
 */
package com.ralvavan.dp.kioskwidgets.service.product;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.ProductErrorListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.callback.item.ItemSelectListener;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.subscription.api.SubscriptionService;
import com.ralvavan.dp.kioskkit.subscription.callback.SubscriptionResultCallback;
import com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader;

import java.util.List;

public class ProductServiceImpl implements IssueLoader {

    protected Context context;
    /**
     * Null until attach runs; the constructor only stores the context.
     */
    private KioskKitController kioskManager;

    /**
     * Set by setDataListener; every load and every cache clear delegates to it.
     */
    private SubscriptionService productService;

    public ProductServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        kioskManager = KioskKitController.getInstance(context);
    }

    @Override
    public void setDataListener(SubscriptionService service) {
        this.productService = service;
    }

    @Override
    public void loadFilteredIssues(String filterString, boolean isGroup, int orderType, ResultCallback<List<Product2>> callback) {
        productService.getSubscriptionsByTitle(filterString, isGroup, orderType, callback);
    }

    @Override
    public void loadIssues(String filterString, int orderType, ResultCallback<List<Product2>> callback) {
        productService.getUserSubscriptionsByTitle(filterString, orderType, callback);
    }

    @Override
    public void loadPage(int orderType, ResultCallback<List<Product2>> callback) {
        productService.getAllUserSubscriptions(orderType, callback);
    }

    @Override
    public void loadIssuesByIds(List<String> skus, int orderType, ResultCallback<List<Product2>> callback) {
        productService.getSubscriptionsBySku(skus, orderType, callback);
    }

    @Override
    public void downloadIssue(final Product2 product, String titleId, final ItemSelectListener listener) {
        // The callback may run before resolveSubscription returns, when the title is already
        // cached, or later, after a network load.
        resolveSubscription(titleId, new SubscriptionResultCallback() {
            @Override
            public void onResult(Title subscription, ConnectionError connectionError) {
                // Order of outcomes: a load error reports ERROR with a null product, a missing
                // title reports NO_TITLE, and only a found title goes on to the purchase.
                if (ConnectionError.isNoError(connectionError)) {
                    if (subscription != null) {

                        kioskManager.purchaseProduct(product, subscription.getId(), new TextListener() {

                            @Override
                            public void onError(String subscriptionSku, ConnectionError error, boolean isDialogable) {
                                // ERROR is the default for any code not matched below. For
                                // example, NoConnectionError becomes CONNECTIVITY_ERROR,
                                // SubscriptionAlreadyBoughtError becomes ALREADY_BOUGHT and
                                // UserCancelNoError becomes USER_CANCEL.
                                PurchaseState result = PurchaseState.ERROR;
                                if (error.getErrorCode() == ConnectionError.ErrorCode.NoConnectionError) {
                                    result = PurchaseState.CONNECTIVITY_ERROR;
                                } else {
                                    if (error.getErrorCode() == ConnectionError.ErrorCode.SubscriptionAlreadyBoughtError) {
                                        result = PurchaseState.ALREADY_BOUGHT;
                                    } else {
                                        if (error.getErrorCode() == ConnectionError.ErrorCode.UserCancelNoError) {
                                            result = PurchaseState.USER_CANCEL;
                                        }
                                    }
                                }

                                // Both the error and success paths report the resolved title's id,
                                // not the titleId argument.
                                listener.onItemSelected(product, subscription.getId(), result);
                            }

                            @Override
                            public void onSuccess(String subscriptionSku, String message) {
                                listener.onItemSelected(product, subscription.getId(), PurchaseState.SUCCESS);
                            }
                        });
                    } else {
                        listener.onItemSelected(null, titleId, PurchaseState.NO_TITLE);
                    }
                } else {
                    listener.onItemSelected(null, titleId, PurchaseState.ERROR);
                }
            }
        });
    }

    @Override
    public void removeIssue(String sku, final ItemSelectListener listener) {
        // Looks the product up by sku with the fixed value 2 as the second argument; a null result
        // reports NO_PRODUCT with no product and no title.
        productService.getSubscriptionByTitle(sku, 2, new ResultCallback<Product2>() {
            @Override
            public void onResult(@Nullable Product2 object, int index, @NonNull ConnectionError error) {
                if (object != null) {
                    // Uses the product's first title id, or null when that list is null or empty,
                    // and hands it to the same purchase flow as downloadIssue.
                    downloadIssue(object, object.getTitleIds() != null && !object.getTitleIds().isEmpty() ? object.getTitleIds().get(0) : null, listener);
                } else {
                    listener.onItemSelected(null, null, PurchaseState.NO_PRODUCT);

                }
            }
        });
    }

    @Override
    public void refresh() {
        productService.clearCaches();
    }

    private void resolveSubscription(@NonNull String titleId, final SubscriptionResultCallback callback) {
        // A cache hit answers at once with ConnectionError.noError. A miss asks the controller to
        // load the title and forwards whatever result and error that load returns.
        Title cachedSubscription = kioskManager.getCachedTitle(titleId);
        if (cachedSubscription == null) {
            kioskManager.loadTitle(titleId, new ProductErrorListener() {
                @Override
                public void onTitleLoaded(Title result, ConnectionError error) {
                    callback.onResult(result, error);
                }
            });
        } else {
            callback.onResult(cachedSubscription, ConnectionError.noError);
        }
    }


}
