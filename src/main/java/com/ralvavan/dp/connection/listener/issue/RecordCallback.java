/*
 * Receives a single Publication2 record and the error state of the request.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication2;

public interface RecordCallback {

    void onRecord(Publication2 issue, ConnectionError error);

}
