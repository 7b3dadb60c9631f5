/*
 * Receives a ConnectionError paired with a message string; it is one of the ErrorCallbacks.
 */
package com.ralvavan.dp.connection.listener.result;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface ErrorMessageCallback {

    void onErrorMessage(ConnectionError error, String message);

}
