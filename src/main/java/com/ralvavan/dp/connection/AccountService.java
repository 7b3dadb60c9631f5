package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ErrorCode;
import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.connection.model.AccountCredentials.AccountCredentialsBuilder;
import com.ralvavan.dp.connection.model.AccountCredentials.ConnectionType2;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder.MapRequestCallback;
import com.ralvavan.dp.connection.issues.BaseConnection;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.WebUtils;

import java.util.Map;

/**
 * This service manages the account endpoints reachable through the
 * {@link ConnectionManager}.
 */
public class AccountService extends BaseConnection {

    /**
     * Requests are queued through connectionManager, which also supplies the store id, the session
     * store and the error handler used below.
     */
    public AccountService(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Creates a new account from the given information.
     *
     * @param email              Email of the account.
     * @param password           Password for the account.
     * @param connectionType     Connection type of the account.
     * @param metadatas          Additional data linked to the account.
     * @param allowTemporaryMail If {@code true}, the email address format is validated; otherwise it only has to be non-empty.
     * @param callback           Callback to invoke with the result of the creation.
     */
    public void createAccount(@NonNull String email, @Nullable String password,
                              @NonNull ConnectionType2 connectionType,
                              @Nullable Map<String, Object> metadatas, final boolean allowTemporaryMail,
                              @NonNull final ResultCallback<Void> callback) {
        // Only wraps the arguments; the email and password checks happen in createAccountWithUser.
        final AccountCredentials credentials = new AccountCredentials(email, password, connectionType);
        createAccountWithUser(credentials, metadatas, allowTemporaryMail, callback);
    }

    /**
     * Creates a new account from the given information.
     *
     * @param credentials        Credentials to use to create the account.
     * @param metadatas          Additional data linked to the account.
     * @param allowTemporaryMail If {@code true}, the email address format is validated; otherwise it only has to be non-empty.
     * @param callback           Callback to invoke with the result of the creation.
     */
    public void createAccountWithUser(@NonNull AccountCredentials credentials, @Nullable Map<String, Object> metadatas,
                                      final boolean allowTemporaryMail, @NonNull final ResultCallback<Void> callback) {
        String email = credentials.getEmail();

        // With allowTemporaryMail true the address must pass WebUtils.validateEmail; with false
        // any non-empty string passes, so "abc" is accepted.
        boolean statementEmail = allowTemporaryMail ? WebUtils.validateEmail(email) : !TextUtils.isEmpty(email);
        // An empty or null password is allowed only when the connection type reports isOAuth(). If
        // either check fails, no request is queued and the callback runs at once with context 0
        // and a BadParameterError of 400.
        boolean statementPassword = !TextUtils.isEmpty(credentials.getPassword()) || credentials.getConnectionType().isOAuth();

        // If email is valid and a password is given (or the connection type is OAuth)
        if (statementEmail && statementPassword) {

            // Creates a map request callback
            MapRequestCallback requestCallback = new MapRequestCallback() {

                @Override
                public Map<String, Object> getBody() {
                    // Entries are put after createBaseParams, so they replace any base entry with
                    // the same key.
                    Map<String, Object> params = buildAuthenticatedParams();

                    params.put("email", credentials.getEmail());
                    params.put("connectionType", credentials.getConnectionType().getKey());

                    // Null metadatas are left out; an empty map is still sent.
                    if (metadatas != null) {
                        params.put("metadatas", metadatas);
                    }

                    // An empty password is dropped, so OAuth accounts without a password send no
                    // "password" entry.
                    if (!TextUtils.isEmpty(credentials.getPassword())) {
                        params.put("password", credentials.getPassword());
                    }

                    // Encodes the parameters
                    String encodedParams = encodeParams(params);
                    // The encoded params travel as one "data" string next to what createRequestMap
                    // builds for ACCOUNT_CREATE.
                    Map<String, Object> body = buildParams(RequestType.ACCOUNT_CREATE);
                    body.put("data", encodedParams);
                    return body;
                }

                @Override
                public void onResponse(int zContext, Map<String, Object> response) {
                    // The response body is not read; success is reported with a null result.
                    callback.onResult(null, zContext, ConnectionError.noError);
                }

                @Override
                public void onError(int zContext, ConnectionError error) {
                    // handleError runs before the caller is notified, as in every request here
                    // except resetPassword.
                    handleError(error);
                    callback.onResult(null, zContext, error);
                }
            };

            // Get the baseURL
            String baseUrl = connectionManager.getConfig().getCoreUrl();
            // The cache key covers the operation name, credentials.describe() and metadatas, so
            // creations with different payloads get different keys.
            String hash = buildKey("createAccountWithUser", credentials.describe(), metadatas);

            // Creates the data query request
            SourceRequest accountCreateRequest = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                    .setListener(requestCallback).setCacheKey(hash).setForceNetwork(true)
                    .setFlags(2).build();

            // Adds the request to the queue
            connectionManager.addToRequestQueue(accountCreateRequest);

        } else {
            // In the other case callback an error
            callback.onResult(null, 0,
                    connectionManager.getErrorHandler().createError(ErrorCode.BadParameterError, 400));
        }
    }

    /**
     * Links the given account to the current user.
     *
     * @param email          Email of the account.
     * @param password       Password for the account.
     * @param connectionType Connection type of the account.
     * @param callback       Callback to invoke with the result of the request.
     */
    public void linkDevice(@NonNull String email, @Nullable String password, ConnectionType2 connectionType,
                           @NonNull ResultCallback<Void> callback) {
        // Passes no externalData, so the stored email is never replaced by a server identifier.
        AccountCredentials credentials = new AccountCredentials(email, password, connectionType);
        linkDevice(credentials, callback);
    }

    /**
     * Links the given identifier to the current user.
     * <p>
     * This method allows to call the external identifier linkage without requiring the developer to create credentials
     * instance.
     *
     * @param identifier External identifier of the account.
     * @param callback   Callback to invoke with the result of the request.
     */
    public void linkDeviceWithId(@NonNull String identifier, @NonNull ResultCallback<Void> callback) {
        // The identifier travels as externalData, which is sent, and read back on response, only
        // when credentials.isPreauthorized() is true.
        AccountCredentials credentials = new AccountCredentials(true);
        linkDevice(credentials, identifier, callback);
    }

    /**
     * Links the given account to the current user.
     *
     * @param credentials  Credentials to use to link the account.
     * @param externalData Data to use when linking a pre-authorized account, may be null.
     * @param callback     Callback to invoke with the result of the request.
     */
    public void linkDevice(@NonNull final AccountCredentials credentials, @Nullable final String externalData, @NonNull final ResultCallback<Void> callback) {

        // Creates a map request callback
        MapRequestCallback requestCallback = new MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();

                params.put("email", credentials.getEmail());

                // Any non-null password is sent, even an empty one; create and unlink drop empty
                // passwords instead.
                if (credentials.getPassword() != null) {
                    params.put("password", credentials.getPassword());
                }

                // externalData is sent only when it is non-empty and the credentials are
                // preauthorized; otherwise it is dropped without notice.
                if (!TextUtils.isEmpty(externalData) && credentials.isPreauthorized()) {
                    params.put("externalData", externalData);
                }

                params.put("connectionType", credentials.getConnectionType().getKey());

                // Encodes the parameters
                String encodedParams = encodeParams(params);
                Map<String, Object> body = buildParams(RequestType.ACCOUNT_LINK);
                body.put("data", encodedParams);
                return body;
            }

            @Override
            public void onResponse(int zContext, Map<String, Object> response) {

                // Tries to retrieve metadata
                String metadata = null;
                Object metadataObject;
                // Only a String "metadata" value is kept; a missing or non-string value leaves
                // metadata null, and setMetadata receives null.
                if (response != null && (metadataObject = response.get("metadata")) != null
                        && metadataObject instanceof String) {
                    metadata = (String) metadataObject;
                }

                // If external linkage, retrieve identifier and update it
                AccountCredentialsBuilder accountBuilder = new AccountCredentialsBuilder().copyFrom(credentials)
                        .setMetadata(metadata);
                // Same condition as in getBody: the returned "identifier" replaces the email only
                // for a preauthorized external link, and only when it is a String.
                if (!TextUtils.isEmpty(externalData) && credentials.isPreauthorized() && response != null) {
                    Object identifier = response.get("identifier");
                    if (identifier != null && identifier instanceof String) {
                        accountBuilder = accountBuilder.setEmail((String) identifier);
                    }
                }
                // The account stored below comes from the builder, not from the credentials
                // instance the caller passed.
                AccountCredentials account = accountBuilder.build();

                // Saves the current account
                connectionManager.getSessionStore().setAccount(account);
                // saveState follows setAccount so the persisted session includes the new account
                // before the caller is told of success.
                connectionManager.getSessionStore().saveState();

                callback.onResult(null, zContext, ConnectionError.noError);
            }

            @Override
            public void onError(int zContext, ConnectionError error) {
                handleError(error);
                callback.onResult(null, zContext, error);
            }
        };

        // Get the baseURL
        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // externalData is not part of the cache key; only the credentials are.
        String hash = buildKey("linkDeviceWithUser", credentials.describe());

        // Creates the data query request
        SourceRequest accountCreateRequest = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(requestCallback).setCacheKey(hash).setForceNetwork(true)
                .setFlags(2).build();

        // Adds the request to the queue
        connectionManager.addToRequestQueue(accountCreateRequest);
    }

    /**
     * Links the given account to the current user.
     *
     * @param credentials Credentials of the account.
     * @param callback    Callback to invoke with the result of the request.
     * @see #linkDevice(AccountCredentials, String, ResultCallback)
     */
    public void linkDevice(@NonNull AccountCredentials credentials, @NonNull final ResultCallback<Void> callback) {
        // With null externalData no "externalData" entry is sent and the stored email stays the
        // one given.
        this.linkDevice(credentials, null, callback);
    }

    /**
     * Unlinks the given account from the current user.
     *
     * @param email          Email of the account.
     * @param password       Password for the account.
     * @param connectionType Connection type of the account.
     * @param callback       Callback to invoke with the result of the request.
     */
    public void unlinkDevice(@NonNull String email, @Nullable String password, @NonNull ConnectionType2 connectionType,
                             @NonNull ResultCallback<Void> callback) {
        AccountCredentials credentials = new AccountCredentials(email, password, connectionType);
        unlinkDeviceWithUser(credentials, callback);
    }

    /**
     * Unlinks the given account from the current user.
     *
     * @param credentials Credentials of the account.
     * @param callback    Callback to invoke with the result of the request.
     */
    public void unlinkDeviceWithUser(@NonNull final AccountCredentials credentials, @NonNull final ResultCallback<Void> callback) {

        // Creates a map request callback
        MapRequestCallback requestCallback = new MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();

                params.put("email", credentials.getEmail());

                // Empty passwords are left out, as in createAccountWithUser.
                if (!TextUtils.isEmpty(credentials.getPassword())) {
                    params.put("password", credentials.getPassword());
                }

                params.put("connectionType", credentials.getConnectionType().getKey());

                // Encodes the parameters
                String encodedParams = encodeParams(params);
                Map<String, Object> body = buildParams(RequestType.ACCOUNT_UNLINK);
                body.put("data", encodedParams);
                return body;
            }

            @Override
            public void onResponse(int zContext, Map<String, Object> response) {
                // The session is reset on success as well as on failure; a new token, when the
                // response carries one, is the only state saved afterwards.
                connectionManager.getSessionStore().reset();

                String newToken = CollectionsUtils.optStringFromMap(response, "token", null);
                if (newToken != null) {
                    connectionManager.getSessionStore().setSessionToken(newToken);
                    connectionManager.getSessionStore().saveState();
                }

                callback.onResult(null, zContext, ConnectionError.noError);
            }

            @Override
            public void onError(int zContext, ConnectionError error) {
                handleError(error);
                // Resetting here too means an unlink leaves the local session cleared whatever the
                // server answered.
                connectionManager.getSessionStore().reset();
                callback.onResult(null, zContext, error);

            }
        };

        // Get the baseURL
        String baseUrl = connectionManager.getConfig().getCoreUrl();
        String hash = buildKey("unlinkDeviceWithUser", credentials.describe());

        // Creates the data query request
        SourceRequest accountCreateRequest = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(requestCallback).setCacheKey(hash).setForceNetwork(true)
                .setFlags(2).build();

        // Adds the request to the queue
        connectionManager.addToRequestQueue(accountCreateRequest);
    }

    /**
     * Updates the user rights.
     *
     * @param callback Callback to invoke with the result of the request.
     */
    public void updateRights(@NonNull final ResultCallback<Void> callback) {

        // Creates a map request callback
        MapRequestCallback requestCallback = new MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {
                // Only the base params are sent; this request takes no arguments.
                String encodedParams = encodeParams(buildAuthenticatedParams());
                Map<String, Object> body = buildParams(RequestType.RIGHTS_UPDATE);
                body.put("data", encodedParams);
                return body;
            }

            @Override
            public void onResponse(int zContext, Map<String, Object> response) {
                callback.onResult(null, zContext, ConnectionError.noError);
            }

            @Override
            public void onError(int zContext, ConnectionError error) {
                handleError(error);
                callback.onResult(null, zContext, error);
            }
        };

        // Get the baseURL
        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The cache key is constant, and among these requests only this one also sets
        // setForceReload(true).
        String hash = buildKey("updateRights");

        // Creates the data query request
        SourceRequest updateRequest = new MapRequestBuilder(connectionManager).
                setBaseUrl(baseUrl)
                .setListener(requestCallback).setCacheKey(hash).setForceReload(true)
                .setForceNetwork(true).setFlags(2).build();

        // Adds the request to the queue
        connectionManager.addToRequestQueue(updateRequest);
    }

    /**
     * Resets the password of an user for the current store associated to its email address.
     *
     * @param email    User email address.
     * @param callback Callback to invoke with the result of the request.
     */
    public void resetPassword(final String email, @NonNull final ResultCallback<Void> callback) {

        // Creates a map request callback
        MapRequestCallback requestCallback = new MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();

                // No local check: the email is put into the params as given.
                params.put("email", email);

                // Encodes the parameters
                String encodedParams = encodeParams(params);
                Map<String, Object> body = buildParams(RequestType.ACCOUNT_RESET_PASSWORD);
                body.put("data", encodedParams);
                return body;
            }

            @Override
            public void onResponse(int zContext, Map<String, Object> response) {
                callback.onResult(null, zContext, ConnectionError.noError);
            }

            @Override
            public void onError(int zContext, ConnectionError error) {
                // Unlike the other requests here, handleError is not called and the error goes
                // straight to the callback. This request also sets no cache key.
                callback.onResult(null, zContext, error);
            }
        };

        // Get the baseURL
        String baseUrl = connectionManager.getConfig().getCoreUrl();

        // Creates the data query request
        SourceRequest resetPasswordRequest = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(requestCallback).setForceNetwork(true).setFlags(2).build();

        // Adds the request to the queue
        connectionManager.addToRequestQueue(resetPasswordRequest);
    }
}
