package com.ralvavan.dp.connection.listener.result;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Defines callback for an error state.
 */
public interface ErrorOnlyCallback {

    /**
     * Receives only the error state. No result data comes with it.
     */
    void onErrorOnly(ConnectionError error);

}
