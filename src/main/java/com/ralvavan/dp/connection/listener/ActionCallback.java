package com.ralvavan.dp.connection.listener;

/**
 * Defines a callback for action operation completed.
 */
public interface ActionCallback {

	/**
	 * Called when action is performed.
	 */
    void onComplete();

}
