/*
 * Receives a message string and the error state of the request.
 */
package com.ralvavan.dp.connection.listener.message;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface MessageCallback {

    void onMessage(String message, ConnectionError error);

}
