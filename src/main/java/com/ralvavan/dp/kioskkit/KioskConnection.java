package com.ralvavan.dp.kioskkit;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.listener.publication.ContentLinkCallback;
import com.ralvavan.dp.connection.listener.publication.NamedItemCallback;
import com.ralvavan.dp.connection.model.AccountCredentials;

import java.util.Map;

/**
 * The controller's link to the server: the issue and source requests of the fetch and store
 * runnables, handed on to ConnectionHelper, and the account whose credentials go with them.
 */
class KioskConnection {

    private final ConnectionHelper helper;
    private final AccountManager accountManager;

    KioskConnection(Context context) {
        helper = ConnectionHelper.getInstance(context);
        accountManager = new AccountManager(ConnectionManager.getInstance(context));
    }

    AccountManager getAccountManager() {
        return accountManager;
    }

    /**
     * Latest issue and its source for a key, sent with the given credentials.
     */
    void requestIssue(String key, String userId, AccountCredentials.ConnectionType2 source, String artistId,
                      Map params, ContentLinkCallback callback) {
        helper.fetchArticleWithKey(key, userId, source, artistId, params, callback);
    }

    /**
     * The source (download link) of an issue.
     */
    void requestSource(String issueId, String sourceId, NamedItemCallback callback) {
        helper.fetchTitleInfo(issueId, sourceId, callback);
    }

    /**
     * The credentials of the account held by the connection's session store.
     */
    static class AccountManager {

        private final ConnectionManager manager;

        AccountManager(ConnectionManager manager) {
            this.manager = manager;
        }

        AccountCredentials getCredentials() {
            AccountCredentials credentials = manager.getSessionStore().getAccount();
            return credentials != null ? credentials : new AccountCredentials();
        }
    }
}
