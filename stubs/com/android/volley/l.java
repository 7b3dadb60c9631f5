package com.android.volley;

import com.android.volley.toolbox.BasicNetwork;

/**
 * Stand-in for Volley's obfuscated request queue (com.android.volley.l, not served), the base that
 * d.java extends. It is the served {@link RequestQueue}, with its entry points handed to the
 * short-named methods that d.java overrides.
 */
public abstract class l extends RequestQueue {

    /** Listener told when a request of the queue has finished. */
    public interface a_2 {
        void a(Request<?> request);
    }

    public l(Cache cache, BasicNetwork network, int threadPoolSize, ResponseDelivery delivery) {
        super(cache, network, threadPoolSize, delivery);
    }

    /** Starts the dispatchers. */
    public abstract void a();

    /** Stops the dispatchers. */
    public abstract void b();

    /** Gets a sequence number. */
    public abstract int c();

    /** The cache of the queue. */
    public abstract Cache d();

    /** Adds a request to the queue. */
    public abstract <T> Request<T> a(Request<T> request);

    /** Called when a request has finished. */
    public abstract <T> void b(Request<T> request);

    @Override
    public void start() {
        a();
    }

    @Override
    public void stop() {
        b();
    }

    @Override
    public int getSequenceNumber() {
        return c();
    }

    @Override
    public Cache getCache() {
        return d();
    }

    @Override
    public <T> Request<T> add(Request<T> request) {
        return a(request);
    }

    @Override
    <T> void finish(Request<T> request) {
        b(request);
    }
}
