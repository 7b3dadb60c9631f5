/*
 * Lets the implementing component hand its connection errors to a callback registered through
 * setCallback.
 */
package com.ralvavan.storekit.controller.service;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface ErrorListener {
    void setCallback(ErrorCallback callback);

    interface ErrorCallback {
        void onError(ConnectionError connectionError);
    }
}
