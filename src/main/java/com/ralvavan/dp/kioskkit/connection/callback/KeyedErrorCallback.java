/*
 * Receives a connection error together with its request's key.
 */
package com.ralvavan.dp.kioskkit.connection.callback;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KeyedErrorCallback {
    void onKeyedError(String embeddor, ConnectionError error);
}
