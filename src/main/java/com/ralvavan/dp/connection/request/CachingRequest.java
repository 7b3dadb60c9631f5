package com.ralvavan.dp.connection.request;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.network.CacheStore;

import java.util.Map;

/**
 * Base request that reports cache state flags to its response and error listeners.
 */
public abstract class CachingRequest<T> extends Request {

    /**
     * 600000 ms is 10 minutes. A new request starts with this value for all three TTLs.
     */
    public static long defaultTtl = 600000L;

    protected long ttl = defaultTtl;
    protected long softTtl = defaultTtl;
    protected long hardTtl = defaultTtl;

    /**
     * Set and cleared by addMarker. parseNetworkResponse and parseNetworkError read it to tell
     * cached data from network data.
     */
    protected boolean cacheHit = false;

    private boolean shouldCache = true;

    private String cacheKey;

    private boolean useHeaderParser = false;

    /**
     * Callback interface for delivering parsed responses.
     */
    public interface ResponseListener<T> {
        /**
         * Called when a response is received.
         * @param cacheState cache state flags
         * @param response Parsed object for this request
         */
        void onResponse(int cacheState, T response);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deliverResponse(Object response) {
        dispatchResponse((CachedResponse<T>)response);
    }

    /**
     * A cache hit reports 1 when an entry exists and either refreshNeeded() is false or caching is
     * off. Any other hit reports 65537, which is 0x10001: bit 1 plus 0x10000. A network response
     * reports 2.
     */
    public void dispatchResponse(CachedResponse<T> response) {
        if (response.cacheHit) {
            if(response.cacheEntry != null && (!response.cacheEntry.refreshNeeded() ||
                    !isShouldCacheResponse())) {
                responseListener.onResponse(1, response.data);
            } else{
                responseListener.onResponse(65537, response.data);
            }
        } else {
            responseListener.onResponse(2, response.data);
        }
    }

    /**
     * Callback interface for delivering error responses.
     */
    public interface ErrorListener {
        /**
         * Callback method that an error has been occurred with the
         * provided cache state.
         * @param networkState cache state flags
         */
        void onError(int networkState, VolleyError error);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Errors from parseNetworkError arrive wrapped in CachedError with state 1 or 2. Any other
        // error is reported with state 0.
        if (error instanceof CachedError) {
            CachedError ce = (CachedError)error;
            dispatchError(ce.cause, ce.cacheState);
        } else {
            dispatchError(error, 0);
        }
    }

    protected void dispatchError(VolleyError error, int cacheState) {
        errorListener.onError(cacheState, error);
    }

    /**
     * Delivery interface for parsed responses.
     */
    private ResponseListener<T> responseListener;

    /**
     * Delivery interface for error responses.
     */
    private ErrorListener errorListener;

    /**
     * @param method request method
     * @param url URL of the request to make
     * @param responseListener Listener to receive the parsed response
     * @param errorListener Listener to receive errors
     */
    public CachingRequest(int method,
                          String url,
                          ResponseListener<T> responseListener,
                          ErrorListener errorListener) {
        super(method, url, null); // errors are delivered to errorListener instead
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getSoftTtl() {
        return softTtl;
    }

    public void setSoftTtl(long softTtl) {
        this.softTtl = softTtl;
    }

    public long getHardTtl() {
        return hardTtl;
    }

    public void setHardTtl(long hardTtl) {
        this.hardTtl = hardTtl;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        return TextUtils.isEmpty(cacheKey) ? getUrl() : cacheKey;
    }

    public void setShouldCacheResponse(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean isShouldCacheResponse() {
        return shouldCache;
    }

    public void setUseHeaderParser(boolean useHeaderParser) {
        this.useHeaderParser = useHeaderParser;
    }

    public boolean isUseHeaderParser () {
        return useHeaderParser;
    }

    /**
     * Builds the entry from this request's TTLs rather than from the response's cache headers.
     * With now = 1000 and default TTLs, softTtl = 601000, ttl = 601000 and serverDate = 1000.
     */
    protected Cache.Entry buildCacheEntry(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("ETag");
        if (headerValue != null) {
            serverEtag = headerValue;
        }

        final long softExpire = now + getSoftTtl();
        final long ttl = now + getTtl();

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.responseHeaders = headers;
        entry.serverDate = now;
        return entry;
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        // Track whether the current response comes from the cache
        if (tag.equals("cache-hit")) {
            cacheHit = true;
        } else if (tag.equals("cache-hit-parsed")) {
           cacheHit = false;
        } else if (tag.equals("network-queue-take") && !shouldCache) {
            cancel();
        }
    }

    /**
     * Reads the cacheState bits: 1 for hit, 2 for should cache, 0x800 for force TTL and 0x1000 for
     * force expire. Does nothing when the header parser is used.
     */
    public void updateCache(final int cacheState, Cache cache) {
        if(!isUseHeaderParser()) {
            boolean shouldCache = (cacheState & 2) > 0;
            boolean hit = (cacheState & 1) > 0;
            boolean forceTtl = (cacheState & 0x800) > 0;
            boolean forceExpire = (cacheState & 0x1000) > 0;

            setShouldCacheResponse(shouldCache);
            setShouldCache(hit);

            if (hit && cache != null) {
                if (forceTtl) {
                    setTtl(getHardTtl());
                } else {
                    // 31536000000 ms is 365 days, so without forceTtl a hit keeps its entry for a
                    // year.
                    setTtl(31536000000L);
                }

                // On a hit, the soft TTL always follows the hard TTL.
                setSoftTtl(getHardTtl());

                long cacheCreatedAt = 0L;
                Cache.Entry cacheResponse;
                // A CacheStore record keeps its creation timestamp, and that timestamp is written
                // back unchanged. A missing record means nothing is updated.
                if (cache instanceof CacheStore) {
                    CacheStore.CacheRecord record = ((CacheStore) cache).getRecord(getCacheKey());
                    if (record != null) {
                        cacheResponse = record.toEntry(null);
                        cacheCreatedAt = record.timestamp;
                    } else {
                        cacheResponse = null;
                    }
                } else {
                    cacheResponse = cache.get(getCacheKey());
                }

                if (cacheResponse != null) {
                    boolean cacheUpdated = false;

                    // expire the entry if forceExpire is given.
                    if (forceExpire && System.currentTimeMillis() < cacheResponse.softTtl) {
                        cacheResponse.softTtl = 0;
                        cacheUpdated = true;
                    }
                    // update TTL if forceTtl flag is not there and TTL is not ONE_YEAR.
                    if (!forceTtl && cacheResponse.ttl != cacheResponse.serverDate + 31536000000L) {
                        cacheResponse.ttl = cacheResponse.serverDate + 31536000000L;
                        cacheUpdated = true;
                    } else if (forceTtl && cacheResponse.ttl == cacheResponse.serverDate + 31536000000L) {
                        cacheResponse.ttl = cacheResponse.serverDate + defaultTtl;
                        cacheUpdated = true;
                    }

                    // The cache is written back only if a field actually changed.
                    if (cacheUpdated) {
                        if (cache instanceof CacheStore) {
                            CacheStore.CacheRecord record = new CacheStore.CacheRecord(getCacheKey(), cacheResponse, cacheCreatedAt);
                            ((CacheStore) cache).putRecord(getCacheKey(), record);
                        } else {
                            cache.put(getCacheKey(), cacheResponse);
                        }
                    }
                }
            }
        }
    }

    public Response<CachedResponse<T>> buildResponse(T data, Cache.Entry entry) {
        return Response.success(new CachedResponse<T>(data, entry, cacheHit), entry);
    }

    // Proxy the original error
    private static class CachedError extends VolleyError {
        public final VolleyError cause;
        public final int cacheState;

        public CachedError(VolleyError cause, int cacheState) {
            this.cause = cause;
            this.cacheState = cacheState;
        }
    }

    static class CachedResponse<T> {
        public final T data;
        public final Cache.Entry cacheEntry;
        public final boolean cacheHit;

        CachedResponse(T data, Cache.Entry cacheEntry, boolean cacheHit) {
            this.data = data;
            this.cacheEntry = cacheEntry;
            this.cacheHit = cacheHit;
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        VolleyError result = super.parseNetworkError(volleyError);
        // The error is tagged as from the cache (1) when cacheHit is set, and as from the network
        // (2) otherwise.
        int state = cacheHit ? 1 : 2;
        return new CachedError(result, state);
    }
}
