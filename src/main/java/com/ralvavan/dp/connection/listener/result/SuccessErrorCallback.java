package com.ralvavan.dp.connection.listener.result;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Defines callback for an error state.
 */
public interface SuccessErrorCallback {

    /**
     * Receives only the error state of an operation that returns no data.
     */
    void onSuccessError(ConnectionError error);

}
