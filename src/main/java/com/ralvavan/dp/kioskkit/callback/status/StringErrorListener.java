package com.ralvavan.dp.kioskkit.callback.status;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface StringErrorListener {

    /**
     * Notifies caller of failure
     * @param key Key of object used for request
     * @param error Error result of the request
     */
    void onStringError(String key, ConnectionError error);
}
