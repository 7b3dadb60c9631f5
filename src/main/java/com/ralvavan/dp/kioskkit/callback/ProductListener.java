/*
 * Lifecycle callbacks around a KioskKitController: initialization, issues fetched, ready, ready
 * failure, and a general error.
 */
package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

public interface ProductListener {
    void onInitialized(KioskKitController kioskKitController);
    void onIssuesFetched(List<Issue> issues);
    void onReady(KioskKitController kioskKitController);
    /**
     * onReadyError and onError both carry the controller and a connection error, but they are
     * separate methods.
     */
    void onReadyError(KioskKitController kioskKitController, ConnectionError connectionError);
    void onError(KioskKitController kioskKitController, ConnectionError connectionError);
}
