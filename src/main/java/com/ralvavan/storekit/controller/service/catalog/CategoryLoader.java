/*
 * Catalog lookups in two directions: loadItems takes products and answers with a string list,
 * while loadIds takes string keys and answers with products per feature.
 */
package com.ralvavan.storekit.controller.service.catalog;

import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.storekit.controller.callback.catalog.FeatureListCallback;
import com.ralvavan.storekit.controller.callback.catalog.StringListCallback;

import java.util.List;

public interface CategoryLoader {

    void loadItems(List<Product2> items, StringListCallback callback);

    void loadIds(List<String> keys, FeatureListCallback callback);
}
