package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.connection.model.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages login procedure.
 */
public class LoginManager {

    private final ConnectionManager connectionManager;
    private final SessionConnector sessionConnector;
    /**
     * Holds the callbacks of login calls made while one is already running. All of them receive
     * the same final result. Guarded by lock.
     */
    private final List<ResultCallback<Void>> pendingCallbacks;
    private final Object lock = new Object();
    private boolean loggingIn;

    public LoginManager(@NonNull ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
        this.sessionConnector = new SessionConnector(connectionManager);
        this.pendingCallbacks = new ArrayList<>();
    }

    // region Status Query

    @Nullable
    public String getToken() {
        return connectionManager.getSessionStore().getSessionToken();
    }

    /**
     * @return the entity id of the identity provider to log in with (single sign-on), that the
     * server's connect reply names; null when it names none
     */
    @Nullable
    public String getLogin() {
        ValueHolder identityProvider = connectionManager.getMetadataStore().getIdentityProvider();
        return identityProvider != null ? identityProvider.getValue() : null;
    }

    /**
     * @return the account kept for the session
     */
    public AccountCredentials getAccount() {
        return connectionManager.getSessionStore().getAccount();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(connectionManager.getSessionStore().getSessionToken());
    }

    /**
     * An empty token makes isLoggedIn false, so the next login goes through connect again.
     */
    public void logout() {
        connectionManager.getSessionStore().setSessionToken("");
        connectionManager.getSessionStore().saveState();
    }

    // endregion

    // region Login

    public boolean isLoggingIn() { return loggingIn; }

    /**
     * Only one login request runs at a time. Callers arriving meanwhile are queued and completed
     * together.
     */
    public void login(final ResultCallback<Void> callback) {

        // Avoid sending multiple login requests at once
        synchronized (lock) {
            if (isLoggingIn()) {
                pendingCallbacks.add(callback);
                return;
            }
            else {
                loggingIn = true;
            }
        }

        // Only a failed requestAppMetadata (a token was held) is retried, once, through connect.
        final boolean hadToken = isLoggedIn();
        ResultCallback<Void> newCallback = new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void result, int account, @NonNull ConnectionError error) {

                // If the session failed with a bad session token
                if (error.getErrorCode() == ConnectionError.ErrorCode.BadLoginError && connectionManager.getSessionStore().isConnected()) {
                    connectionManager.getSessionStore().reset();
                    synchronized (lock) {
                        loggingIn = false;
                    }
                    login(callback);
                }
                // If the session failed with a no server connexion error
                else if (error.getErrorCode() == ConnectionError.ErrorCode.NoServerConnectionError && hadToken) {
                    // Clearing the token makes the retry take a connect path instead of
                    // requestAppMetadata.
                    logout();
                    synchronized (lock) {
                        loggingIn = false;
                    }
                    login(callback);
                }
                else {
                    // Complete all requesters
                    List<ResultCallback<Void>> pendingCopy;
                    synchronized (lock) {
                        loggingIn = false;

                        // Flush array
                        pendingCopy = new ArrayList<>(pendingCallbacks);
                        pendingCallbacks.clear();
                    }

                    // The initiating callback is completed before the queued ones.
                    callback.onResult(result, account, error);

                    for (ResultCallback<Void> pendingCallback : pendingCopy) {
                        pendingCallback.onResult(result, account, error);
                    }
                }
            }
        };

        // With no token, a stored account reconnects if the store reports connected; otherwise the
        // login is anonymous. With a token, only the app metadata is refreshed.
        if (!isLoggedIn()) {
            // Create new connection with current token, anonymous or by the user when not connected
            if (connectionManager.getSessionStore().isConnected()) {
                sessionConnector.connectWithStoredToken(newCallback);
            } else {
                sessionConnector.connectAnonymously(newCallback);
            }
        }
        else {
            // Request application Data with connected or anonymous user or user just logged
            sessionConnector.requestAppMetadata(newCallback);
        }
    }

    // endregion
}
