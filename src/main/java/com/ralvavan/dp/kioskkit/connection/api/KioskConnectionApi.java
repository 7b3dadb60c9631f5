/*
 * Defines the account-connection operations a kiosk client uses. Asynchronous operations report
 * through a callback argument, while the query methods return the current state synchronously.
 */
package com.ralvavan.dp.kioskkit.connection.api;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.listener.result.CancelErrorCallback;
import com.ralvavan.dp.connection.listener.result.ErrorOnlyCallback;
import com.ralvavan.dp.connection.listener.result.SimpleErrorCallback;
import com.ralvavan.dp.connection.listener.result.SuccessErrorCallback;
import com.ralvavan.dp.kioskkit.connection.callback.ErrorCallback;
import com.ralvavan.dp.kioskkit.connection.callback.KeyedErrorCallback;

import java.util.Map;

public interface KioskConnectionApi {

    void login(
            String username,
            String password,
            SuccessErrorCallback callback);

    void removeLibrary(
            String libId,
            SuccessErrorCallback callback);

    /**
     * The callback carries only an error. In KioskConnectionManager it fires only when a connect
     * error is reported.
     */
    void connectWithParams(
            String email,
            String password,
            Map<String, Object> tokens,
            boolean isNewUser,
            ErrorOnlyCallback callback);

    void requestWithErrorCallback(
            String key,
            KeyedErrorCallback callback);

    void setErrorCallback(ErrorCallback callback);

    boolean isConnected();

    /**
     * In KioskConnectionManager this is the account's computed hash and requires an account.
     */
    String getUserId();

    String getSessionToken();

    UserData getConnectionInfo();

    void requestWithListener(
            String embeddor,
            SimpleErrorCallback callback);

    void logout(CancelErrorCallback callback);

    boolean isAvailable();

    /**
     * flags are passed through to the callback's result, which carries no value.
     */
    void updateUserRight(int flags, ResultCallback<Void> callback);
}
