package com.ralvavan.dp.kioskkit.listener.registry;

import com.ralvavan.dp.kioskkit.callback.PurchaseResultListener;

/**
 * Accepts listeners for purchase restore results.
 */
public interface ListenerRegistry {

    /**
     * Adds a listener notified of restore results.
     *
     * @param listener The listener to add.
     */
    void addListener(PurchaseResultListener listener);

}
