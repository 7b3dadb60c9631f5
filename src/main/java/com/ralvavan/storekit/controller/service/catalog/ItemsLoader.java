/*
 * Fetches catalog products by one key, by several keys or all at once, or refreshes one id. Every
 * method except loadSorted answers through FeatureListCallback; loadSorted instead returns titles
 * plus the keys that were not found.
 */
package com.ralvavan.storekit.controller.service.catalog;

import com.ralvavan.storekit.controller.callback.catalog.FeatureListCallback;
import com.ralvavan.storekit.controller.callback.catalog.ProductListCallback;

import java.util.List;

public interface ItemsLoader {

    void refresh(String id, FeatureListCallback callback);

    void loadByKeys(List<String> keys, FeatureListCallback callback);

    void loadSorted(List<String> keys, ProductListCallback callback);

    void loadByKey(String id, FeatureListCallback callback);

    void loadAll(FeatureListCallback callback);
}
