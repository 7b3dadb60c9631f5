/*
 * Receives the reply to the publication request that FetchRunnable starts. A successful reply goes
 * to a ModelUpdateTask, which stores it and then informs the listener. An error goes straight to
 * the listener with a null issue and source, and is dropped when there is no listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.publication.ContentLinkCallback;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.SourceInfo;

class FetchCallback implements ContentLinkCallback {

    final FetchRunnable runnable;

    FetchCallback(FetchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onContent(Publication pubData, SourceInfo source, ConnectionError error) {
        if (ConnectionError.isNoError(error)) {
            new ModelUpdateTask(FetchCallback.this, pubData, source, error).submit();
        } else if (runnable.listener != null) {
            runnable.listener.onIssueLoaded(null, null, error);
        }
    }

}
