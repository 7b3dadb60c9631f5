/*
 * Loads an issue's details and a collection's status through IssueLoadListener. It also loads a
 * collection's titles, and ProgressCallback reports each title together with its position.
 */
package com.ralvavan.storekit.controller.service;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.listeners.IssueLoadListener;

public interface ProductListener {

    void loadProductDetails(Issue issueId, IssueLoadListener issueLoadListener);

    void loadCollection(String collectionId, ProgressCallback callback);

    void loadStatus(String collectionId, IssueLoadListener callback);

    interface ProgressCallback {
        void onProgress(Title title, int position);
    }
}
