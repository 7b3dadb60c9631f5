package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * Failure, error-message and cancellation callbacks, each passing the controller together with the
 * connection error.
 */
public interface DocumentListener {

    void onDocumentFailed(KioskKitController kioskKitController, ConnectionError connectionError);

    void onDocumentErrorMessage(KioskKitController kioskKitController, String errorMessage, ConnectionError connectionError);

    void onDocumentCancelled(KioskKitController kioskKitController, ConnectionError connectionError);
}
