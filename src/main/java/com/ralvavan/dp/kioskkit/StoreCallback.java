/*
 * Passes every source reply from the connection, success or error, to a new StoreTask together
 * with the StoreRunnable that started the request. The tag argument is not used.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.listener.publication.NamedItemCallback;

class StoreCallback implements NamedItemCallback {

    final StoreRunnable runnable;

    StoreCallback(StoreRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onNamedItem(String tag, SourceInfo sourceInfo, ConnectionError error) {
        new StoreTask(StoreCallback.this, error, sourceInfo).execute(null, null, null);
    }
}
