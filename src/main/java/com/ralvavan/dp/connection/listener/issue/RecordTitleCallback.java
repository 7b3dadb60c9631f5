package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Defines a callback for issue title information obtained.
 */
public interface RecordTitleCallback {

	/**
	 * Called once the title information is available.
	 * @param error the error object.
	 */
	void onRecordTitle(String id, String state, ConnectionError error, String subid);

}
