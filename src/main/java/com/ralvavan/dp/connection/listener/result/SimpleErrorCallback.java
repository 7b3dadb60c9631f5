package com.ralvavan.dp.connection.listener.result;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Defines callback for simple error
 */
public interface SimpleErrorCallback {

    /**
     * Used on its own: ErrorCallbacks does not extend this interface.
     */
    void onSimpleError(ConnectionError error);

}
