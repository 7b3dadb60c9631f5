/*
 * Receives progress, restored item counts and the final error while earlier purchases are
 * restored.
 */
package com.ralvavan.dp.kioskwidgets.subscription;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface RestoreListener {
    void onRestoreProgress(boolean finished, int item, int total);
    void onRestoreComplete(ConnectionError error);
    void onItemRestored(int item, ConnectionError error);
}
