package com.ralvavan.dp.connection.listener;

/**
 * Defines a callback for boolean result obtained.
 */
public interface BooleanCallback {

	/**
	 * Called once the boolean is available.
	 * @param flag the boolean.
	 */
	void onResult(boolean flag);

}
