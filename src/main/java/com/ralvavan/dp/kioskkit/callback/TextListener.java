package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Values and the final result are reported through separate calls, and both carry the requested
 * key.
 */
public interface TextListener {
    /**
     * Passes fetched text value
     * @param v Text value
     */
    void onSuccess(String key, String v);

    /**
     * Notifies caller of fetching operation result.
     * @param e Connection error
     * @param cancelled true if fetching opereation has been cancelled
     */
    void onError(String key, ConnectionError e, boolean cancelled);
}
