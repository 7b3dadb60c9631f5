/*
 * Defines the common contract for a store billing backend. Initialization is reported through
 * InitListener, purchases through PurchaseListener, product lookups through ProductDataListener
 * and restores through RestoreListener. StoreManagerRegistry builds concrete stores by reflection
 * through a public constructor taking a Context, so subclasses need to keep that signature.
 */
package com.ralvavan.store.inapp;

import android.content.Context;

import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.ProductItem;
import com.ralvavan.store.inapp.model.RestoredItem;

import java.util.HashMap;
import java.util.List;

public abstract class InAppBillingManager {

    public enum ProductType2 {
        inapp, subs;
    }

    public interface InitListener {
        public void onInitialized(InAppBillingManager inAppBillingManager, boolean billingSupported, boolean subscriptionSupported);
    }

    public interface PurchaseListener {
        public boolean acceptPurchase(PurchaseData purchaseData);

        /**
         * In the Amazon manager, errorType is 0 for a general failure, 2 for an already-owned item
         * and 4 for an unknown SKU, and the last flag is always true.
         */
        public void onPurchaseFailed(int errorType, String logs, boolean amazonPurchaseFailed);
    }

    public interface ProductDataListener {
        public void onProductDataReceived(List<ProductItem> itemDatas);
    }

    public interface RestoreListener {
        public void onRestored(List<RestoredItem> restoredItems);

        public void onRestoreFailed(int errorType, String logs);
    }

    public static boolean enabled = false;

    /**
     * The context is not stored here; each subclass keeps its own reference.
     */
    public InAppBillingManager(Context context) {

    }

    public abstract boolean isBillingSupported();

    public abstract boolean isSubscriptionSupported();

    public abstract void initialize(InitListener initListener);

    public abstract void requestPurchase(String productId, ProductType2 productType, HashMap<String, String> additionalData,
            PurchaseListener purchaseListener);

    public abstract void requestProductData(List<String> skus, ProductDataListener productDataListener);

    public abstract void setRestoreListener(RestoreListener restoreListener);
}
