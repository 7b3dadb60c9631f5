package com.ralvavan.dp.connection.network;

import com.android.volley.toolbox.HurlStack;

/**
 * HTTP stack under the request queue's network: plain HttpURLConnection requests to the server.
 */
public class NetworkStack extends HurlStack {

    public NetworkStack() {
        super();
    }
}
