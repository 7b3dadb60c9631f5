package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Defines a callback for errors occurred.
 */
public interface ErrorCallback {

	/**
	 * Called with the error state of an operation.
	 * @param error the error object.
	 * error.getErrorCode() == ErrorCode.NoError denotes no error.
	 */
	void onError(ConnectionError error);

}
