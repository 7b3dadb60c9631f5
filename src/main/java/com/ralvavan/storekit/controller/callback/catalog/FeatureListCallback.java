/*
 * Delivers the products for a named feature, or an error through the inherited onError.
 */
package com.ralvavan.storekit.controller.callback.catalog;

import com.ralvavan.dp.kioskkit.model.Product2;

import java.util.List;

public interface FeatureListCallback extends ErrorOnlyCallback {
    void onProducts(String feature, List<Product2> products);
}
