/*
 * Defines a two-step SAML login: fetch a SAML request, then submit the identity provider's
 * response, with both steps reporting through callbacks that carry a ConnectionError.
 */
package com.ralvavan.afdptemplatemodule.account;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface SamlLogin {

    void fetchSamlRequest(SamlResponseCallback callback);

    void submitSamlResponse(String samlResponse, LoginCallback callback);

    interface SamlResponseCallback {
        void onSamlRequest(String samlRequest, ConnectionError connectionError);
    }

    interface LoginCallback {
        void onLoginSuccess(ConnectionError connectionError);

        void onLoginFailure(ConnectionError connectionError);
    }

}
