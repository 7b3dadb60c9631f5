package com.ralvavan.dp.kioskkit.callback.purchase;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product2;

import java.util.List;

/**
 * Delivers the raw purchase string and the list of purchased products together, plus any fetch
 * error.
 */
public interface PurchaseStringListener {
    /**
     * Notifies that purchase list is available
     * @param purchaseString String containing purchase data.
     * @param purchases List of purchased products.
     * @param error Error that occured when fetching purchase data.
     */
    void onSubscriptionsLoaded(String purchaseString, List<Product2> purchases, ConnectionError error);
}
