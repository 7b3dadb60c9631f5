/*
 * Builds requests whose body is a string-keyed map and whose reply arrives as a map, using
 * DictRequest with the connection manager's error handler and connection. The listener must be a
 * MapRequestCallback; its getBody is reached through the source made in createCallback. Unlike
 * MethodRequestBuilder, a method is always set here: the constructor picks a default, and
 * setMethodId can replace it.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CachingRequest;
import com.ralvavan.dp.connection.request.DictRequest;
import com.ralvavan.dp.connection.request.SourceRequest;

import java.util.Map;

public class MapRequestBuilder extends RequestBuilder {

    public interface MapRequestCallback extends ResponseListener<Map<String, Object>> {

        Map<String, Object> getBody();
    }

    /**
     * Holds a Volley method constant; the field lives here because this class extends
     * RequestBuilder directly, not MethodRequestBuilder.
     */
    private int methodId;

    public MapRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
        // The default method is GET in tester mode and POST otherwise. setMethodId overrides it.
        methodId = ConnectionManager.testerMode ? Request.Method.GET : Request.Method.POST;
    }

    @Override
    protected SourceRequest.Source<?> createCallback(ResponseListener listener) {

        // get() calls the listener's getBody on every call instead of keeping a body captured
        // during build.
        return new SourceRequest.Source() {
            @Override
            public Object get() {
                return getBody();
            }

            public Map<String, Object> getBody() {
                return ((MapRequestCallback) listener).getBody();
            }
        };
    }

    public RequestBuilder setMethodId(int methodId) {
        this.methodId = methodId;
        return this;
    }

    @Override
    protected SourceRequest<?, ?> createRequest(ConnectionManager connectionManager, String baseUrl, SourceRequest.Source source, CachingRequest.ResponseListener responseListener, CachingRequest.ErrorListener errorListener) {
        return new DictRequest(
            methodId, baseUrl, source, connectionManager.getErrorHandler(), connectionManager.getDpConnect(), responseListener, errorListener
        );
    }
}
