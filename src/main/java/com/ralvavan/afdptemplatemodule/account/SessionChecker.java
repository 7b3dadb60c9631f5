/*
 * Reports login status as whether the kiosk connection API, fetched from the template application
 * at construction, holds a non-null session token.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;

/**
 * Login check backed by the session token of the kiosk connection API.
 */
public class SessionChecker implements SessionStatus {

    private KioskConnectionApi accountService;

    public SessionChecker(Context mContext) {
        accountService = TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getConnectionApi();
    }

    @Override
    public boolean isLoggedIn() {
        // This is the same token test that PushSubscriptionManager.isLoggedIn uses.
        return accountService.getSessionToken() != null;
    }
}
