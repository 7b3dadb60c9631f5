/*
 * Receives a publication, a SourceInfo and the error state together in one call.
 */
package com.ralvavan.dp.connection.listener.publication;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.SourceInfo;

public interface ContentLinkCallback {

    /**
     * All three values come in one call, so the receiver gets them at once.
     */
    void onContent(Publication publication, SourceInfo info, ConnectionError error);

}
