package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * Connection-failure, string-result (sign-in, library removal) and log-out callbacks, each passing
 * the controller together with the connection error.
 */
public interface DocumentListener {

    void onConnectError(KioskKitController kioskKitController, ConnectionError connectionError);

    void onStringResult(KioskKitController kioskKitController, String errorMessage, ConnectionError connectionError);

    void onLogout(KioskKitController kioskKitController, ConnectionError connectionError);
}
