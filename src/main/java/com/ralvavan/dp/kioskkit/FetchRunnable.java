/*
 * Requests one issue from the connection using the account's stored credentials, and routes the
 * reply through a FetchCallback that points back to this runnable. FetchCallback and
 * ModelUpdateTask read the controller, key and listener fields later, so those fields are part of
 * the whole request, not just this call.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.kioskkit.callback.IssueListener;

import java.util.Map;

class FetchRunnable implements Runnable {

    final KioskKitController controller;
    final String key;
    final IssueListener listener;
    final Map params;

    FetchRunnable(KioskKitController controller, String key, IssueListener listener, Map params) {
        this.controller = controller;
        this.key = key;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {

        // The credentials' password is passed as artistId and the email as userId.
        final String artistId = controller.connection.getAccountManager().getCredentials().getPassword();
        final String userId = controller.connection.getAccountManager().getCredentials().getEmail();
        final AccountCredentials.ConnectionType2 source = controller.connection.getAccountManager().getCredentials().getConnectionType();

        FetchCallback itemCallback = new FetchCallback(this);
        controller.connection.requestIssue(key, userId, source, artistId, params, itemCallback);
    }

}
