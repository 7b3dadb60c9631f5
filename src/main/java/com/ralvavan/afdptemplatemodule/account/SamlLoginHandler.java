/*
 * Runs SAML login against the kiosk connection API, which comes from the template application's
 * service factory. fetchSamlRequest asks that API for a SAML request keyed by the current login's
 * entity id; if the API is not yet available, the request is deferred until the API reports no
 * error. submitSamlResponse extracts the SAMLResponse from a JSON payload and hands it to the API.
 * On certain rejections it logs out and submits the response once more. All results arrive
 * asynchronously through the SamlLogin callbacks.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.dp.connection.listener.result.CancelErrorCallback;
import com.ralvavan.dp.connection.listener.result.SuccessErrorCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskkit.connection.callback.ErrorCallback;
import com.ralvavan.dp.kioskkit.connection.callback.KeyedErrorCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SamlLoginHandler implements SamlLogin {

    private KioskConnectionApi accountService;
    private Context context;

    /**
     * The connection API is fetched once here and shared by every later call on this handler,
     * including the nested logout and retry.
     */
    public SamlLoginHandler(Context mContext) {
        context = mContext;
        accountService = TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getConnectionApi();
    }

    @Override
    public void fetchSamlRequest(final SamlResponseCallback callback) {
        // The identity provider's entity id is read before any wait for availability, so the
        // request uses the provider known at call time.
        final String entityId = KioskKitController.getInstance(context).getLoginDetails().getLogin();
        if (accountService.isAvailable()) {
            sendSamlRequest(callback, entityId);
        } else {
            // While the API is unavailable, an ErrorCallback is registered instead. Only a report
            // of NoError sends the request; any other error, or a null one, is forwarded with a
            // null SAML request.
            accountService.setErrorCallback(new ErrorCallback() {
                @Override
                public void onError(ConnectionError connectionError) {
                    if (connectionError != null && connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                        sendSamlRequest(callback, entityId);
                    } else {
                        callback.onSamlRequest(null, connectionError);
                    }
                }
            });
        }
    }

    private void sendSamlRequest(final SamlResponseCallback callback, final String entityId) {
        // The entity id is the request key. The answer's key is the SAML request string, which is
        // passed on with its error, and the answer is dropped when no callback was given.
        accountService.requestWithErrorCallback(entityId, new KeyedErrorCallback() {
            @Override
            public void onKeyedError(String samlRequest, ConnectionError connectionError) {
                if (callback != null) {
                    callback.onSamlRequest(samlRequest, connectionError);
                }
            }
        });
    }

    @Override
    public void submitSamlResponse(String samlResponseJson, final LoginCallback callback) {
        try {
            // Expects JSON shaped like {"data":{"SAMLResponse":"abc"}}, which gives samlResponse
            // "abc". A missing data object or key throws JSONException and ends in
            // onLoginFailure(null).
            JSONObject jsonObjData = new JSONObject(samlResponseJson).getJSONObject("data");
            final String samlResponse = jsonObjData.getString("SAMLResponse");

            accountService.removeLibrary(samlResponse, new SuccessErrorCallback() {
                @Override
                public void onSuccessError(ConnectionError connectionError) {
                    // NoError means the response was accepted. A null error falls through to the
                    // last branch and is reported as a failure.
                    if (connectionError != null && connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                        callback.onLoginSuccess(connectionError);
                    } else if (connectionError != null && (connectionError.getErrorCode() == ConnectionError.ErrorCode.ActionFailedError ||
                            connectionError.getErrorCode() == ConnectionError.ErrorCode.UserSessionExistError ||
                            connectionError.getErrorCode() == ConnectionError.ErrorCode.DeviceAlreadyLinkedError)) {

                        // For ActionFailedError, UserSessionExistError or
                        // DeviceAlreadyLinkedError, the session is logged out, and only a NoError
                        // logout leads to submitting the same response a second time. That retry
                        // runs once, and its outcome goes straight to the callback.
                        accountService.logout(new CancelErrorCallback() {
                            @Override
                            public void onCancelError(ConnectionError connectionError) {
                                if (connectionError != null && connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                                    accountService.removeLibrary(samlResponse, new SuccessErrorCallback() {
                                        @Override
                                        public void onSuccessError(ConnectionError connectionError) {
                                            if (connectionError != null && connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                                                callback.onLoginSuccess(connectionError);
                                            } else {
                                                callback.onLoginFailure(connectionError);
                                            }
                                        }
                                    });
                                } else {
                                    callback.onLoginFailure(connectionError);
                                }
                            }
                        });
                    } else {
                        callback.onLoginFailure(connectionError);
                    }
                }
            });
        } catch (JSONException exception) {
            // Unparseable input is logged and reported as a login failure with a null error.
            exception.printStackTrace();
            callback.onLoginFailure(null);
        }
    }

}
