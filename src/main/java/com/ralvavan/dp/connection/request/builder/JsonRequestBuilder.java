/*
 * Builds requests that send a JSON payload and expect a JSONObject reply, by plugging a
 * JsonObjectRequest into the generic builder. The listener passed to setListener must be a
 * JsonRequestCallback, whose getBody supplies the payload. setMethodId must be called before
 * build, because MethodRequestBuilder starts with no method.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CachingRequest;
import com.ralvavan.dp.connection.request.JsonObjectRequest;
import com.ralvavan.dp.connection.request.JsonRequest;
import com.ralvavan.dp.connection.request.SourceRequest;

import org.json.JSONObject;

public class JsonRequestBuilder extends MethodRequestBuilder<JSONObject> {

    public interface JsonRequestCallback extends ResponseListener<JSONObject> {

        JsonRequest.Payload getBody();
    }

    public JsonRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    @Override
    protected SourceRequest.Source<?> createCallback(ResponseListener listener) {

        // The source reads the body through the listener each time get() is called, so a listener
        // that is not a JsonRequestCallback fails with ClassCastException at that point rather
        // than in build.
        return new SourceRequest.Source() {

            @Override
            public Object get() {
                return getBody();
            }

            public JsonRequest.Payload getBody() {
                return ((JsonRequestCallback) listener).getBody();
            }
        };
    }

    @Override
    protected SourceRequest<?, ?> createRequest(ConnectionManager connectionManager, int methodId, String baseUrl, SourceRequest.Source source, CachingRequest.ResponseListener responseListener, CachingRequest.ErrorListener errorListener) {
        return new JsonObjectRequest(methodId, baseUrl, source, responseListener, errorListener);
    }
}
