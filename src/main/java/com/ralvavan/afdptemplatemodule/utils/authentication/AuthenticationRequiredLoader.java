/*
 * Gates issue downloads on sign-in. An issue whose metadata sets "requireAuthentication" goes to
 * the inherited download only when the kiosk account reports a connection. Otherwise the callback
 * is asked to handle authentication.
 */
package com.ralvavan.afdptemplatemodule.utils.authentication;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.storekit.util.download.IssueDownloadPresenter;
import com.ralvavan.utils.CollectionsUtils;

/**
 * Auto download an Issue if it doesn't require an authentication.
 * If authentication is required and no user is authenticated, it calls
 * {@link Callback#onAuthenticationRequired(int)}
 */
public class AuthenticationRequiredLoader
        extends IssueDownloadPresenter<AuthenticationListener.Callback>
        implements AuthenticationListener {

    public AuthenticationRequiredLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected void downloadIssue(IssueKiosk issueKiosk, KioskPart kioskPart, Callback callback) {
        // A cancelled presenter neither downloads nor reports anything.
        if (checkCancelled()) {
            return;
        }
        boolean authenticated = KioskKitController.getInstance(context).getAccount().isConnected();
        // A missing flag defaults to false, so such issues download whether or not an account is
        // connected.
        boolean authenticationRequired = CollectionsUtils.optBooleanFromMap(issueKiosk
                .getMetadataMap(), "requireAuthentication", false);
        if (authenticationRequired && !authenticated) {
            if (callback != null) {
                // The presenter's own downloadType is passed on; with a null callback the request
                // is dropped without any notice.
                callback.onAuthenticationRequired(downloadType);
            }
        } else {
            super.downloadIssue(issueKiosk, kioskPart, callback);
        }
    }
}
