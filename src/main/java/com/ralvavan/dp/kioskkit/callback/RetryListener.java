package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * onSuccess signals a plain retry, while onError also passes the error that caused it.
 */
public interface RetryListener {
    /**
     * Notify that something needs to be retried
     */
    void onSuccess();

    /**
     * Notify with an error of what needs to be retried
     * @param e Error describing the situation for which the something should be retried
     */
    void onError(ConnectionError e);
}
