/*
 * Receives a list of publications together with the error state of the request.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication;

import java.util.List;

public interface ContentListCallback {

    /**
     * Test the error with ConnectionError.isNoError before relying on the list.
     */
    void onContentList(List<Publication> contentList, ConnectionError error);

}
