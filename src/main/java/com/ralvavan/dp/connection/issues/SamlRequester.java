/*
 * Asks the server to start SAML authentication for an entity id and hands the built request URL
 * back to the caller. The body puts the authenticated params plus the entity id into the encoded
 * data field, alongside the common params for the SSO request type. Rather than being queued, the
 * request is built as a GET and executed at once, and the callback then receives its URL.
 */
package com.ralvavan.dp.connection.issues;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.dp.connection.request.builder.RequestBuilder;

import java.util.Map;

public class SamlRequester extends BaseConnection {
    public SamlRequester(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * The callback can be reached from the listener as well as directly at the end; listener paths
     * pass null as the result, and errors reach it without handleError, so no logout or broadcast
     * happens here.
     */
    public void requestSamlAuthentication(final String entityId, @NonNull final ResultCallback<String> callback) {
        MapRequestBuilder.MapRequestCallback mapRequestCallback = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> paramsEncoded = buildAuthenticatedParams();
                paramsEncoded.put("idpEntityId", entityId);

                // encodeParams returns null when the connection manager is not initialized, so
                // data can be null.
                String data = encodeParams(paramsEncoded);

                Map<String, Object> params = buildParams(RequestType.SSO_REQUIRE_SAML_AUTHENTICATION);
                params.put("data", data);

                return params;
            }

            @Override
            public void onResponse(int resultCode, Map<String, Object> response) {
                callback.onResult(null, resultCode, ConnectionError.noError);
            }

            @Override
            public void onError(int resultCode, ConnectionError connectionError) {
                callback.onResult(null, resultCode, connectionError);
            }
        };

        String serverUrl = connectionManager.getConfig().getCoreUrl();
        // The tag ends with the account hash, so the same entity id under different accounts
        // yields different tags.
        String tag = appendSessionKey(buildKey("requireSamlAuthentication", entityId));

        RequestBuilder requestBuilder = new MapRequestBuilder(connectionManager)
                .setBaseUrl(serverUrl)
                .setListener(mapRequestCallback)
                .setTag(tag)
                .setForceNetwork(true)
                .setFlags(2);
        ((MapRequestBuilder)requestBuilder).setMethodId(Request.Method.GET);

        SourceRequest sourceRequest = requestBuilder.build();

        // Executed synchronously instead of being queued
        if (!sourceRequest.isExecuted()) {
            sourceRequest.execute();
        }

        // The URL is reported with noError whether or not the execution succeeded.
        callback.onResult(sourceRequest.getUrl(), 2, ConnectionError.noError);
    }
}
