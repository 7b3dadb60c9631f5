package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Same shape as ErrorActionListener, but framed as completion rather than an action.
 */
public interface CompletionListener {
    /**
     * Notifies that something has been completed
     */
    void onComplete();

    /**
     * Notifies when something has been completed with an error
     * @param e Error describing the reason why the completion failed
     */
    void onCompletionError(ConnectionError e);
}
