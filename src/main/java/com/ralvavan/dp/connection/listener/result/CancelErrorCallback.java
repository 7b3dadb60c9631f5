/*
 * Receives a ConnectionError through onCancelError; it is one of the ErrorCallbacks.
 */
package com.ralvavan.dp.connection.listener.result;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface CancelErrorCallback {

    void onCancelError(ConnectionError error);

}
