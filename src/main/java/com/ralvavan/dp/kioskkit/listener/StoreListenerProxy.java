/*
 * Registers purchase listeners with the shared KioskKitController by wrapping each in a forwarding
 * listener. Registration is refused while the controller is restoring purchases.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.PurchaseResultListener;
import com.ralvavan.dp.kioskkit.listener.registry.ListenerRegistry;
import com.ralvavan.store.inapp.model.RestoredItem;

import java.util.List;

public class StoreListenerProxy implements ListenerRegistry {

    private KioskKitController manager;

    public StoreListenerProxy(Context context) {
        manager = KioskKitController.getInstance(context);
    }

    @Override
    public void addListener(final PurchaseResultListener listener) {
        // The check happens only once, at registration: a listener added during a restore is
        // dropped, not queued for later.
        if (!isRestoring()) {
            // The controller holds this wrapper, not the caller's listener; each of its four
            // methods passes its arguments on unchanged.
            manager.addListener(new PurchaseResultListener() {
                @Override
                public void onPurchaseResult(RestoredItem restoredItem, int index, int total, ConnectionError error) {
                    listener.onPurchaseResult(restoredItem, index, total, error);
                }

                @Override
                public void onPurchasesLoaded(List<RestoredItem> restoredItems, ConnectionError error) {
                    listener.onPurchasesLoaded(restoredItems, error);
                }

                @Override
                public void onItemPurchased(RestoredItem restoredItem, int index, int total) {
                    listener.onItemPurchased(restoredItem, index, total);
                }

                @Override
                public void onPurchaseFailed(ConnectionError error) {
                    listener.onPurchaseFailed(error);
                }
            });
        }
    }

    private boolean isRestoring() {
        return manager.isRestoring();
    }

}
