package com.android.volley;

import java.util.concurrent.BlockingQueue;

/**
 * Stand-in for the cache dispatcher of the app's own copy of Volley (not served): the
 * served {@link CacheDispatcher}, taking from the cache queue and handing misses to the network
 * queue of SessionRequestQueue. As the cache dispatcher that SessionRequestQueue was written
 * against, it holds back no request: SessionRequestQueue itself holds the requests of a cache key
 * in flight, and releases them under the key they were queued with (the served dispatcher's own
 * holding releases under the key a request has once it ran, which a request that changes its URL
 * then no longer has).
 */
public class NonHoldingCacheDispatcher extends CacheDispatcher {

    private final BlockingQueue<Request<?>> networkQueue;
    private final Cache cache;
    private final ResponseDelivery delivery;

    public NonHoldingCacheDispatcher(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue, Cache cache, ResponseDelivery delivery) {
        super(cacheQueue, networkQueue, cache, delivery);
        this.networkQueue = networkQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    @Override
    void processRequest(final Request<?> request) throws InterruptedException {
        request.addMarker("cache-queue-take");
        if (request.isCanceled()) {
            request.finish("cache-discard-canceled");
            return;
        }
        Cache.Entry entry = cache.get(request.getCacheKey());
        if (entry == null || entry.isExpired()) {
            request.addMarker(entry == null ? "cache-miss" : "cache-hit-expired");
            request.setCacheEntry(entry);
            networkQueue.put(request);
            return;
        }
        request.addMarker("cache-hit");
        Response<?> response = request.parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
        if (!entry.refreshNeeded()) {
            delivery.postResponse(request, response);
        } else {
            // The cached answer now, the network's after it.
            request.setCacheEntry(entry);
            response.intermediate = true;
            delivery.postResponse(request, response, new Runnable() {
                @Override
                public void run() {
                    try {
                        networkQueue.put(request);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
    }
}
