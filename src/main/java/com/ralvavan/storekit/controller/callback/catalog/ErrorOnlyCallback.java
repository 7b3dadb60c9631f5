/*
 * Base callback that reports a failure as a plain string; the catalog callbacks here extend it.
 */
package com.ralvavan.storekit.controller.callback.catalog;

public interface ErrorOnlyCallback {
    void onError(String error);
}
