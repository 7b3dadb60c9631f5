/*
 * Loads a store by id and reports it to a KioskLoadListener.
 */
package com.ralvavan.storekit.controller.service;

import com.ralvavan.storekit.listeners.KioskLoadListener;

public interface StoreLoader {
    void loadStore(String storeId, KioskLoadListener kioskLoadListener);
}
