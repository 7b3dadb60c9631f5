/*
 * Delivers a list of string items with an added flag, or an error.
 */
package com.ralvavan.storekit.controller.callback.catalog;

import java.util.List;

public interface StringListCallback extends ErrorOnlyCallback {
    void onItems(List<String> items, boolean added);
}
