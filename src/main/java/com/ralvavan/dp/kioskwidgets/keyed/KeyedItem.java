/*
 * Exposes a string key that tells callback instances apart.
 */
package com.ralvavan.dp.kioskwidgets.keyed;

public interface KeyedItem {
    String getKey();
}
