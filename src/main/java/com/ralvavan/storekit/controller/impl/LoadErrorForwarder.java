/*
 * Starts a logout on the presentation layer's session service as soon as a callback is set, and
 * passes only the logout's error answer on to that callback.
 */
package com.ralvavan.storekit.controller.impl;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.services.session.SessionService;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.ErrorListener;

public class LoadErrorForwarder implements ErrorListener {

    private SessionService service;

    public LoadErrorForwarder() {
        service = StoreKitApplication.getInstance().getKioskPresentationFactory().getSessionService();
    }

    @Override
    public void setCallback(final ErrorCallback callback) {
        service.logout(new SessionService.LogoutCallback() {
            @Override
            public void onError(ConnectionError error) {
                // callback must be non-null, because it is called without a check.
                callback.onError(error);
            }
        });
    }
}
