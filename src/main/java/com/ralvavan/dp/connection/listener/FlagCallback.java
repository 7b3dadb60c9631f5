package com.ralvavan.dp.connection.listener;

/**
 * Defines callback for boolean status callback.
 */
public interface FlagCallback {

	/**
	 * Called with a value of the status.
	 * @param flag new value of the status.
	 */
	void onStateChanged(boolean flag);

}
