/*
 * Receives restore events: running counts, progress snapshots with an index and a total, and one
 * collapsed RestoreResult.
 */
package com.ralvavan.storekit.controller.callback.restore;

import com.ralvavan.storekit.controller.impl.restore.RestoreResult;

public interface RestoreListener {

    void onRestoreResult(RestoreResult result);

    void onRestoreComplete(boolean hasIssueToRestore, int indexOfIssue, int totalOfIssue);

    void onCount(int count);
}
