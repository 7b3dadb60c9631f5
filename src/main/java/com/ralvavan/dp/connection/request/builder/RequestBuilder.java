/*
 * Collects the settings for one network request through chained setters and turns them into a
 * SourceRequest in build. build first validates the settings, then wraps the caller's
 * ResponseListener in two CachingRequest listeners and asks the subclass for a body source and a
 * concrete request. It then applies cacheability, tags, retry policy, cache label and caching mode
 * to that request. The static useCacheControlHeaders switch is shared by all builders and chooses
 * between header-driven caching and the flag-and-TTL cache.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.CachingRequest;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.reporting.ErrorReporter;

public abstract class RequestBuilder<T> {

    /**
     * Every policy has a 10 second initial timeout and a backoff multiplier of 1.0, and
     * shouldRetry chooses between 3 retries and none; build uses createRetryPolicy(false) when no
     * policy was set.
     */
    public static RetryPolicy createRetryPolicy(boolean shouldRetry) {
        int timeout = 10000;
        int retries = 3;

        if (!shouldRetry) {
            retries = 0;
        }

        return new DefaultRetryPolicy(timeout, retries, 1.0f);
    }

    // Sum of the timeouts of the first three attempts, each backed off from the previous one.
    public static int totalBackoffTimeout() {
        int timeout = 10000;
        int total = timeout;

        // Worked through: the first attempt gives 10000. Retry 1 adds 10000 to the timeout for
        // 20000, making the total 30000. Retry 2 doubles it to 40000, making the total 70000,
        // which is the return value.
        for (int retry = 1; retry < 3; ++retry) {
            float currentRetryBackoff = timeout * 1.0f;
            timeout += (int) currentRetryBackoff;
            total += timeout;
        }

        return total;
    }

    public interface ResponseListener<T> {

        void onResponse(int status, T data);
        void onError(int status, ConnectionError error);
    }

    private final ConnectionManager connectionManager;

    private String baseUrl;
    private ResponseListener<T> listener;
    private boolean forceNetwork;
    private boolean forceReload;
    private String tag;
    /**
     * Cache flags checked in validate: with useCacheControlHeaders off, bit 1 or bit 2 must be
     * set, and the value is then handed to updateCache together with the connection manager's
     * request cache.
     */
    private int flags;
    private Object payload;
    private RetryPolicy retryPolicy;
    private String cacheKey;

    /** The debug screen's cache-control setting (NextGenDebugActivity.apply). */
    public static boolean useCacheControlHeaders;
    private boolean shouldCache = true;
    /**
     * A negative value makes build use CachingRequest.defaultTtl.
     */
    private long cacheTtl = -1;
    private boolean bypassCache = false;

    public RequestBuilder(@NonNull ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public RequestBuilder setBaseUrl(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public RequestBuilder setListener(@NonNull ResponseListener listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder setForceNetwork(boolean forceNetwork) {
        this.forceNetwork = forceNetwork;
        return this;
    }

    public RequestBuilder setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
        return this;
    }

    public RequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public RequestBuilder setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public RequestBuilder setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RequestBuilder setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    protected abstract SourceRequest.Source<?> createCallback(ResponseListener listener);

    protected abstract SourceRequest<?, ?> createRequest(
            ConnectionManager connectionManager, String baseUrl, SourceRequest.Source source,
            CachingRequest.ResponseListener responseListener, CachingRequest.ErrorListener errorListener
    );

    /**
     * Returns a new request on each call; the caller still has to queue it, as the services do
     * with addToRequestQueue.
     */
    public SourceRequest<?, ?> build() {

        validate();

        var responseCallback = new CachingRequest.ResponseListener<T>() {

            @Override
            public void onResponse(int status, T data) {
                // Successful replies go straight to the caller's listener with the status
                // unchanged.
                listener.onResponse(status, data);
            }
        };

        var errorCallback = new CachingRequest.ErrorListener() {

            @Override
            public void onError(int status, VolleyError error) {


                // The VolleyError is converted by the connection manager's error handler first, so
                // listeners see a ConnectionError; the listener is told before the error is
                // reported.
                var connectionError = connectionManager.getErrorHandler().toConnectionError(error);
                listener.onError(status, connectionError);

                // Report the error.
                ErrorReporter.report(new RuntimeException(connectionError.getDescription()));

            }
        };

        // The source is made from the same listener, so the listener must be of the callback type
        // that the subclass casts it to.
        var source = createCallback(listener);
        var request = createRequest(connectionManager, baseUrl, source, responseCallback, errorCallback);

        // A forced network request is not cacheable.
        request.setCacheable(!forceNetwork);
        request.setForceRefresh(forceReload);

        if (tag != null) {
            request.setTag(tag);
        }

        if (payload != null) {
            request.setTag(payload);
        }

        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        } else {
            // With no policy set, the request gets one 10 second attempt and no retries.
            request.setRetryPolicy(createRetryPolicy(false));
        }

        if (cacheKey != null) {
            request.setLabel(cacheKey);
        }

        // With header-driven caching, the TTL and flags are not applied; otherwise the TTL is set
        // before updateCache runs with the flags.
        if (useCacheControlHeaders) {
            request.setUseHeaderParser(true);
        } else {
            request.setTtl(cacheTtl < 0 ? CachingRequest.defaultTtl : cacheTtl);
            request.updateCache(flags, connectionManager.getRequestCache());
        }

        return request;
    }

    private void validate() {
        if (listener == null) {
            throw new IllegalStateException("No controller provided.");
        }

        if (baseUrl == null) {
            throw new IllegalStateException("No base url provided.");
        }

        // Without cache-control headers, at least one of the two cache flags must be set.
        if (!useCacheControlHeaders && (flags & 1) == 0 && (flags & 2) == 0) {
            // For example, flags 1, 2 or 3 pass this check, while 0 or 4 throw because neither of
            // the two low bits is set.
            throw new IllegalStateException("Invalid request: Not using headers cache-control but no flags set.");
        }

        // This check runs after the field checks, so a missing listener or URL is reported first
        // even when the manager is not ready.
        if (!connectionManager.isInitialized()) {
            throw new IllegalStateException("ConnectionManager has not been initialized.");
        }

        // The combination is allowed and only warned about, because build skips updateCache when
        // headers control caching.
        if (useCacheControlHeaders && flags != 0) {
            Log.w("CCRequestBuilder", "Using headers cache control and flags together. Flags will be ignored.");
        } else if (flags != 0 && !shouldCache) {
            Log.w("CCRequestBuilder", "Using shouldCache and flags together. ShouldCache will be ignored.");
        }
    }
}
