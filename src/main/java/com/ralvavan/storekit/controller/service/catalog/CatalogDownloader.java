/*
 * Downloads the catalog for a product, qualified by a tag and a flavor id, and passes the result
 * to an ItemSelectListener.
 */
package com.ralvavan.storekit.controller.service.catalog;

import com.ralvavan.dp.kioskkit.callback.item.ItemSelectListener;
import com.ralvavan.dp.kioskkit.model.Product2;

public interface CatalogDownloader {
    void downloadCatalog(Product2 product2,
                         String tag,
                         String flavorId,
                         ItemSelectListener itemSelectListener);
}
