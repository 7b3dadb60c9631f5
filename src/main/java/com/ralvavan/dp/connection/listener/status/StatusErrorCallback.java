package com.ralvavan.dp.connection.listener.status;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Defines callback for a status error.
 */
public interface StatusErrorCallback {

	/**
	 * Called with the error state of a status request.
	 * @param error the error of the callback
	 */
    void onStatusError(ConnectionError error);

}
