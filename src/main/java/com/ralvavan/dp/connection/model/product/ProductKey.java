/*
 * Names the two product keys, each constant carrying the text that getProductKey returns.
 */
package com.ralvavan.dp.connection.model.product;

public enum ProductKey {
    PRODUCT_SKUS("productSkus"),
    PRODUCT_TYPES("productTypes");

    private String _productKey;

    ProductKey (String productKey) {
        _productKey = productKey;
    }

    public String getProductKey() {
        return _productKey;
    }
}
