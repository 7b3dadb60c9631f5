package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.RestoredItem;

/**
 * Callback for a purchase, returns the purchased item, and the total purchase count, as well as an error if there is one.
 */
public interface PurchaseResultListener extends PurchaseListener {

    /**
     * @param item purchased item.
     * @param num purchased item number among the entire purchase.
     * @param ofNumberOfItems total number of purchased items.
     * @param error error if there is one.
     */
    void onPurchaseResult(RestoredItem item, int num, int ofNumberOfItems, ConnectionError error);
}
