/*
 * Receives one SourceInfo for a given name, along with the error state of the request.
 */
package com.ralvavan.dp.connection.listener.publication;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;

public interface NamedItemCallback {


    void onNamedItem(String name, SourceInfo item, ConnectionError error);
}
