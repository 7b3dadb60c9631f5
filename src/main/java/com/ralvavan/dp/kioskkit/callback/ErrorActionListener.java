package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Pairs a success callback with a failure callback that carries the ConnectionError.
 */
public interface ErrorActionListener {
    /**
     * Notifies caller that an action has been performed without error
     */
    void onSuccess();

    /**
     * Notifies caller that an action error has occurred
     * @param e Error describing the reason of the action failure
     */
    void onError(ConnectionError e);
}
