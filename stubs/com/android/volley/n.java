package com.android.volley;

/**
 * Stand-in for Volley's obfuscated response delivery (com.android.volley.n, not served): the
 * served {@link ResponseDelivery}, with the error post that f.java calls as a(request, error).
 */
public interface n extends ResponseDelivery {

    /** Posts an error for the given request. */
    void a(k<?> request, VolleyError error);
}
