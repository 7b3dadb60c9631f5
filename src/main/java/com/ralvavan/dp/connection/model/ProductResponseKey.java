package com.ralvavan.dp.connection.model;

/**
 * Keys of the product lists in purchase responses.
 */
public enum ProductResponseKey {
    PRODUCTS("products"),
    PRODUCT("product");

    private final String key;

    ProductResponseKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
