/*
 * Receives connection errors that are reported without a request key.
 */
package com.ralvavan.dp.kioskkit.connection.callback;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface ErrorCallback {
    void onError(ConnectionError error);
}
