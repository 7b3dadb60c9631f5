package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.RestoredItem;

import java.util.List;

/**
 * Interface to implement in order to receive callback from a purchase
 */
public interface PurchaseListener {
    /**
     * Give the user purchases
     * @param restoredItemList all user purchases
     * @param error an error
     */
    void onPurchasesLoaded(List<RestoredItem> restoredItemList, ConnectionError error);

    /**
     * Give the user purchase
     * @param restoredItem a user purchase
     * @param position order in the purchase
     * @param total total number of purchase
     */
    void onItemPurchased(RestoredItem restoredItem, int position, int total);

    /**
     * Notifies that the purchase failed
     * @param error error that describes the reason why the purchase has failed
     */
    void onPurchaseFailed(ConnectionError error);
}
