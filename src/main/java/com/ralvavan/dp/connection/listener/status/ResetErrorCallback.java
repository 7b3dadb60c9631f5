/*
 * Receives the ConnectionError of a reset; StatusCallbacks extends it.
 */
package com.ralvavan.dp.connection.listener.status;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface ResetErrorCallback {

    void onReset(ConnectionError connectionError);

}
