/*
 * Starts a purchase or a consumption for an id and reports back through a CategoryCallback.
 */
package com.ralvavan.storekit.controller.service;

import com.ralvavan.storekit.controller.callback.CategoryCallback;

public interface PurchaseManager {

    void purchase(String id, CategoryCallback categoryCallback);

    void consume(String id, CategoryCallback categoryCallback);
}
