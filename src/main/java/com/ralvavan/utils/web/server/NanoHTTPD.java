package com.ralvavan.utils.web.server;

import android.util.Log;

import java.io.IOException;

/**
 * The small HTTP server the reader runs on the device (for web content of an issue and its
 * statements), handing on to nanohttpd: its session, response and method types are inherited from
 * fi.iki.elonen.NanoHTTPD. Subclasses answer the requests in serve.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    private static final String TAG = "NanoHTTPD";

    public NanoHTTPD(int port) {
        super(port);
    }

    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * Starts servers in the background.
     */
    public static class ServerRunner {

        /**
         * Starts the server on daemon threads; it keeps running until stop is called.
         *
         * @return true when the server started
         */
        public static boolean run(NanoHTTPD server) {
            try {
                server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Cannot start the server", e);
                return false;
            }
        }
    }
}
