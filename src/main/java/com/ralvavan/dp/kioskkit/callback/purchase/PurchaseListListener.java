package com.ralvavan.dp.kioskkit.callback.purchase;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product2;

import java.util.List;

public interface PurchaseListListener {
    /**
     * Called when purchases are loaded
     * @param products List of products that have been bought by user.
     * @param connectionError Error that occurred while loading products.
     */
    void onPurchasesLoaded(List<Product2> products, ConnectionError connectionError);
}
