/*
 * Adds a required HTTP method to the generic request builder. Subclasses implement a createRequest
 * variant that takes the method id, and the inherited createRequest checks that setMethodId was
 * called before delegating to it.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CachingRequest;
import com.ralvavan.dp.connection.request.SourceRequest;

public abstract class MethodRequestBuilder<T> extends RequestBuilder<T> {

    /**
     * -1 marks that no method was chosen; build fails with IllegalStateException while the value
     * is still -1, so setMethodId must come before build.
     */
    private int methodId;

    public MethodRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
        methodId = -1;
    }

    public MethodRequestBuilder<T> setMethodId(int methodId) {
        this.methodId = methodId;
        return this;
    }

    protected abstract SourceRequest<?, ?> createRequest(
        ConnectionManager connectionManager, int methodId, String baseUrl, SourceRequest.Source source, CachingRequest.ResponseListener responseListener, CachingRequest.ErrorListener errorListener
    );

    @Override
    protected SourceRequest<?, ?> createRequest(ConnectionManager connectionManager, String baseUrl, SourceRequest.Source source, CachingRequest.ResponseListener responseListener, CachingRequest.ErrorListener errorListener) {

        if (methodId == -1) {
            throw new IllegalStateException("No method provided");
        }

        return createRequest(connectionManager, methodId, baseUrl, source, responseListener, errorListener);
    }
}
