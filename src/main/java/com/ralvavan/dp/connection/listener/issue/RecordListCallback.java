package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication2;

import java.util.List;

/**
 * Defines a callback for issue list information obtained.
 */
public interface RecordListCallback {

	/**
	 * Called once the issue list is available.
	 * @param issues the issue list.
	 * @param error the error object.
	 */
	void onRecords(List<Publication2> issues, ConnectionError error);

}
