package com.android.volley;

import android.os.Handler;

/**
 * Stand-in for Volley's obfuscated executor delivery (com.android.volley.g, not served): posts
 * responses and errors on the given handler through the served {@link ExecutorDelivery}.
 */
public class g extends ExecutorDelivery implements n {

    public g(Handler handler) {
        super(handler);
    }

    @Override
    public void a(k<?> request, VolleyError error) {
        postError(request, error);
    }
}
