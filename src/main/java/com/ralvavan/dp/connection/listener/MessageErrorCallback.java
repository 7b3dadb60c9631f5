package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Defines a callback for message response
 */
public interface MessageErrorCallback {

	/**
	 * Called for information response.
	 * @param message the response message for the request.
	 * @param error the error object.
	 */
	void onMessageError(String message, ConnectionError error);

}
