/*
 * Runs the server side of login for LoginManager. connect sends a "hello" request built from
 * AccountCredentials (an anonymous request has null email and password) plus device details and
 * user ids. On success it stores the session token, tester flag, application settings, server
 * time, the account with any returned metadata, and a deep link. Any connect error logs the
 * session out before the callback runs. requestAppMetadata refreshes the tester flag, account
 * metadata, settings and deep link for a session that already holds a token. Both paths store
 * settings through storeApplicationSettings and always end by calling the callback once.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.connection.model.ValueHolder;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.issues.BaseConnection;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.dp.connection.request.builder.RequestBuilder;
import com.ralvavan.framework.utils.time.TimeUtils;
import com.ralvavan.utils.CollectionsUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Session Connector.
 */
public class SessionConnector extends BaseConnection {

    public SessionConnector(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    // region Login

    public void connectWithCredentials(final String email, final String password, final ResultCallback<Void> callback) {
        // Either value may be null; null fields are left out of the request body.
        AccountCredentials credentials = new AccountCredentials(email, password);
        connect(credentials, callback);
    }

    public void connectWithStoredToken(final ResultCallback<Void> callback) {

        // Reuses the account saved by an earlier successful connect, including its metadata.
        AccountCredentials creds = connectionManager.getSessionStore().getAccount();
        connect(creds, callback);
    }

    public void connectAnonymously(final ResultCallback<Void> callback) {
        // Anonymous works as any other account type except that email and password are empty
        connectWithCredentials(null, null, callback);
    }

    public void connect(AccountCredentials credentials, final ResultCallback<Void> callback) {
        connect(credentials, true, callback);
    }

    /**
     * allowRetry is handed to RequestBuilder.createRetryPolicy; the two-argument connect always
     * passes true.
     */
    public void connect(final AccountCredentials credentials, final boolean allowRetry, final ResultCallback<Void> callback) {

        MapRequestBuilder.MapRequestCallback listener = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                // Created as a HashMap because putUserIds takes one, which makes the cast below
                // valid.
                Map<String, Object> params = new HashMap<>();
                // Unlike the other requests, this one builds its params with putUserIds and
                // wraps them with buildDefaultParams instead of using buildAuthenticatedParams.
                putUserIds((HashMap<String, Object>) params);

                params.put("pattern", "hello");
                params.put("deviceInformation", connectionManager.getDeviceInfo().toRequestMap());
                // Anonymous and credential logins differ here only through the credentials'
                // connection type key and the optional email and password.
                params.put("connectionType", credentials.getConnectionType().getKey());
                if (credentials.getEmail() != null) {
                    params.put("email", credentials.getEmail());
                }
                if (credentials.getPassword() != null) {
                    params.put("password", credentials.getPassword());
                }

                String data = encodeParams(params);

                Map<String, Object> body = buildDefaultParams();
                body.put("data", data);
                return body;
            }

            @Override
            public void onResponse(int account, Map<String, Object> response) {

                // The deprecated UDID is cleared only after a connect succeeds.
                connectionManager.getDeviceInfo().clearDeprecatedUdid();

                // Session token
                String loginToken = (String) response.get("token");
                // A missing "token" stores null, which isLoggedIn treats as logged out.
                connectionManager.getSessionStore().setSessionToken(loginToken);

                // Set tester flags
                connectionManager.getDeviceInfo().setTester((Boolean) response.get("tester"));
                // Turns the global tester and debug flags on for a tester, but never back off.
                updateTesterFlags();

                // Application settings
                HashMap<String, Object> applicationSettings = CollectionsUtils.optHashMapFromMap(response, "applicationSettings", null);
                // A missing "applicationSettings" map leaves the stored settings untouched.
                storeApplicationSettings(applicationSettings);

                // Sync time
                if (response.containsKey("time")) {
                    // The reply's time is cast to BigInteger; the offset and syncTime both come
                    // from its long value.
                    BigInteger unixTimeStamp = (BigInteger) response.get("time");
                    long offset = TimeUtils.remainingSeconds(unixTimeStamp.longValue());
                    connectionManager.setServerTimeOffset(offset);
                    connectionManager.setSyncTime(unixTimeStamp.longValue());
                }

                // Metadata
                AccountCredentials creds = credentials;
                // When metadata is returned, a copy of the credentials carrying it is stored;
                // otherwise the credentials sent are stored as is.
                if (response.containsKey("metadata")) {
                    String metaDataString = response.get("metadata").toString();
                    creds = new AccountCredentials.AccountCredentialsBuilder().copyFrom(credentials).setMetadata(metaDataString).build();
                }

                // The account is set before saveState, so the token and account are persisted
                // together.
                connectionManager.getSessionStore().setAccount(creds);
                connectionManager.getSessionStore().saveState();

                // Deep Link URL
                String deeplinkUrl = CollectionsUtils.optStringFromMap(response, "deeplinkUrl", "");
                // Stored through setSessionKey; an empty string replaces any earlier link when the
                // reply has none.
                connectionManager.getMetadataStore().setSessionKey(deeplinkUrl);

                callback.onResult(null, account, ConnectionError.noError);
            }

            @Override
            public void onError(int account, ConnectionError error) {

                // Clears the token on every connect failure, so the next LoginManager.login starts
                // again from connect.
                connectionManager.getLoginHandler().logout();

                callback.onResult(null, account, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The cache key comes from credentials.describe(); unlike the other requests, this one
        // does not force the network.
        String key = buildKey("connect", credentials.describe());

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(listener)
                .setCacheKey(key)
                    .setForceNetwork(false)
                .setFlags(2)
                .setRetryPolicy(RequestBuilder.createRetryPolicy(allowRetry))
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Leaves both flags as they are for a non-tester.
     */
    private void updateTesterFlags() {
        if (connectionManager.getDeviceInfo().isTester()) {
            ConnectionManager.testerMode = true;
            ConnectionManager.debugMode = true;
        }
    }

    /**
     * LoginManager calls this when a token is already held.
     */
    public void requestAppMetadata(final ResultCallback<Void> callback) {

        MapRequestBuilder.MapRequestCallback listener = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();
                params.put("deviceInformation", connectionManager.getDeviceInfo().toRequestMap());
                String data = encodeParams(params);

                Map<String, Object> body = buildParams(RequestType.APP_METADATA_GET);
                body.put("data", data);
                return body;
            }

            @Override
            public void onResponse(int account, Map<String, Object> response) {
                // Without a "user" map nothing is updated, yet the call still reports success.
                HashMap<String, Object> appMetadata = CollectionsUtils.optHashMapFromMap(response, "user", null);
                if (appMetadata != null) {

                    boolean isTester = CollectionsUtils.optBooleanFromMap(appMetadata, "isTester", false);
                    connectionManager.getDeviceInfo().setTester(isTester);
                    updateTesterFlags();

                    // Updates metadata
                    String metadata = CollectionsUtils.optStringFromMap(appMetadata, "metadata", null);
                    if (metadata != null) {
                        // Starts from the stored account and replaces only its metadata.
                        AccountCredentials creds = new AccountCredentials.AccountCredentialsBuilder().copyFrom(connectionManager.getSessionStore().getAccount()).setMetadata(metadata).build();
                        connectionManager.getSessionStore().setAccount(creds);
                        connectionManager.getSessionStore().saveState();
                    }

                    // Application settings
                    HashMap<String, Object> applicationSettings = CollectionsUtils.optHashMapFromMap(response, "application", null);
                    // Settings come from the "application" key here, while connect reads them from
                    // "applicationSettings".
                    storeApplicationSettings(applicationSettings);

                    // Deep Link URL
                    String deeplinkUrl = CollectionsUtils.optStringFromMap(response, "deeplinkUrl", "");
                    connectionManager.getMetadataStore().setSessionKey(deeplinkUrl);
                }

                // Success is reported whether or not the reply carried user data.
                callback.onResult(null, account, ConnectionError.noError);
            }

            @Override
            public void onError(int account, ConnectionError error) {
                handleError(error);

                callback.onResult(null, account, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        String key = buildKey("requestAppMetadata");

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(listener)
                .setCacheKey(key)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }


    /**
     * Both connect and requestAppMetadata feed this; a null map returns early without calling
     * save().
     */
    private void storeApplicationSettings(HashMap<String, Object> applicationSettings) {
        if (applicationSettings == null) {
            return;
        }

        // Settings Metadata
        String settingsMetaData = (String) applicationSettings.get("metadata");
        // Stores whatever the "metadata" entry holds, null included.
        connectionManager.getMetadataStore().setSettingsMetaData(settingsMetaData);

        // Identity Providers
        HashMap<String, Object> identityProviders = CollectionsUtils.optHashMapFromMap(applicationSettings, "identityProviders", null);
        // Only the first value in the map's iteration order is used, and a HashMap's iteration
        // order is not defined, so with several providers the choice is not fixed.
        if (identityProviders != null && !identityProviders.isEmpty()) {
            // Only first identity provider is used.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> firstIdentityProvider = (HashMap<String, Object>) identityProviders.values().iterator().next();
            if (firstIdentityProvider != null) {
                // A provider without "entityId" stores a holder with a null value, which
                // LoginManager.getLogin then returns as null.
                String entityId = CollectionsUtils.optStringFromMap(firstIdentityProvider, "entityId", null);
                ValueHolder idP = new ValueHolder();
                idP.setValue(entityId);
                //Defined IdentityProvider
                connectionManager.getMetadataStore().setIdentityProvider(idP);
            }
        }

        // Saves whenever settings were present, even if no identity provider was found.
        connectionManager.getMetadataStore().save();
    }
    // endregion
}
