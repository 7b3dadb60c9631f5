package com.ralvavan.dp.connection.network.services;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.issues.SamlRequester;

/**
 * The SAML request under the name the ConnectionHelper calls: gives the address of the SAML
 * log-in page of an identity provider.
 */
public class TextRequester extends SamlRequester {

    public TextRequester(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    public void fetchText(String entityId, @NonNull ResultCallback<String> callback) {
        requestSamlAuthentication(entityId, callback);
    }
}
