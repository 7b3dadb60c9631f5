/*
 * Receives a ConnectionError through onFailure and declares nothing else.
 */
package com.ralvavan.dp.connection.listener.status;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Defines callback for failure.
 */
public interface FailureCallback {

    void onFailure(ConnectionError error);

}
