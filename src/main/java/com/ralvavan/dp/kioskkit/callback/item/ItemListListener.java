package com.ralvavan.dp.kioskkit.callback.item;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product2;

import java.util.List;

/**
 * Cancellation is a flag separate from the error, so callers must check both to interpret the
 * list.
 */
public interface ItemListListener {
    /**
     * Callback for items loading result
     * @param issues List of loaded items.
     * @param cancelled True if loading has been cancelled.
     * @param error Error that occurred while attempting to load items.
     */
    void onItemsLoaded(List<Product2> issues, boolean cancelled, ConnectionError error);
}
