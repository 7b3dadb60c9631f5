/*
 * Callback that passes the KioskKitController once its document is signalled ready.
 */
package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.kioskkit.KioskKitController;

public interface DocumentReadyListener {
    void onDocumentReady(KioskKitController kioskKitController);
}
