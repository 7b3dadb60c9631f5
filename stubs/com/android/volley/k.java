package com.android.volley;

/**
 * Stand-in for Volley's obfuscated request class (com.android.volley.k, not served): the members
 * that d.java, f.java and dp.connection.g.CachingRequest call under their short names, handing on
 * to the served {@link Request} of Volley 1.2.1. The short-named getters are what subclasses
 * override, so the served getters read through them.
 */
public abstract class k<T> extends Request<T> {

    public k(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    /** The request method (0 GET, 1 POST, ...). */
    public int a() {
        return getMethod();
    }

    /** Tags the request as belonging to the given queue. */
    public void a(l queue) {
        setRequestQueue(queue);
    }

    /** Sets the sequence number given by the queue. */
    public void a(int sequence) {
        setSequence(sequence);
    }

    /** Adds a debugging marker. */
    public void a(String tag) {
        addMarker(tag);
    }

    /** Sets whether the response may come from and go to the cache. */
    public void a(boolean shouldCache) {
        setShouldCache(shouldCache);
    }

    /** The sequence number. */
    public int c() {
        return getSequence();
    }

    /** The URL the request goes to. */
    public String d() {
        return super.getUrl();
    }

    @Override
    public String getUrl() {
        return d();
    }

    /** The key of the request in the cache. */
    public String e() {
        return super.getCacheKey();
    }

    @Override
    public String getCacheKey() {
        return e();
    }

    /** Cancels the request. */
    public void g() {
        cancel();
    }

    /** Whether the request was cancelled. */
    public boolean h() {
        return isCanceled();
    }

    /** The content type of the body. */
    public String p() {
        return super.getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        return p();
    }

    /** The body sent with the request, or null. */
    public byte[] q() throws AuthFailureError {
        return super.getBody();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return q();
    }

    /** Whether the request goes through the cache. */
    public boolean r() {
        return shouldCache();
    }

    /** The priority of the request. */
    public Priority s() {
        return getPriority();
    }
}
