/*
 * Reports a ConnectionError for a named reference, together with a file string.
 */
package com.ralvavan.dp.connection.listener.publication;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface NamedErrorCallback {

    void onNamedError(String reference, ConnectionError error, String file);

}
