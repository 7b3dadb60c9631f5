/*
 * Lists the two product kinds, issue and subscription; getProductType returns each constant's
 * text, which equals its name.
 */
package com.ralvavan.dp.connection.model.product;

public enum ProductType2 {
    ISSUE_PRODUCT("ISSUE_PRODUCT"),
    SUBSCRIPTION_PRODUCT("SUBSCRIPTION_PRODUCT");

    private String _productType;

    ProductType2 (String productType) {
        _productType = productType;
    }

    public String getProductType() {
        return _productType;
    }
}
