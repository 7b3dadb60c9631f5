package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication;

import java.util.HashMap;
import java.util.List;

/**
 * Defines a callback for publication list obtained.
 */
public interface ResultCallback {

	/**
	 * Called once the publications are available.
	 * @param pubs the publication list.
	 * @param metadata the associated values.
	 * @param error the error object.
	 */
	void onLoaded(List<Publication> pubs, HashMap<String, Object> metadata, ConnectionError error);

}
