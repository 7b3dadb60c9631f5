package com.android.volley;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;

/**
 * Stand-in for Volley's obfuscated network (com.android.volley.h, not served): the network that
 * the queue's dispatchers perform requests on, handing on to the served {@link BasicNetwork}.
 */
public class h extends BasicNetwork {

    public h(BaseHttpStack stack) {
        super(stack);
    }
}
