/*
 * Reports progress as a value out of max for the item at index.
 */
package com.ralvavan.storekit.controller.service.progress;

public interface ProgressListener {

    void onProgress(int index, int progress, int max);
}
