/*
 * Receives a single Category2 item and the error state of the request.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Category2;

public interface ItemCallback {

    void onItem(Category2 item, ConnectionError error);

}
