package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Success passes only the value, while failure also passes the key that was requested.
 */
public interface StringListener {

    /**
     * Passes String result
     * @param value String result of the request
     */
    void onString(String value);

    /**
     * Notifies caller of failure
     * @param key Key of object used for request
     * @param error Error result of the request
     */
    void onStringError(String key, ConnectionError error);
}
