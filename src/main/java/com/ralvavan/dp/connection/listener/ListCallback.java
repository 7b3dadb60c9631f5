package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.List;

/**
 * Defines a callback for list information obtained.
 */
public interface ListCallback {

	/**
	 * Called once the list is available.
	 * @param list the generic list.
	 * @param count number of total units.
	 * @param error the error object.
	 */
    void onList(List<?> list, int count, ConnectionError error);

}
