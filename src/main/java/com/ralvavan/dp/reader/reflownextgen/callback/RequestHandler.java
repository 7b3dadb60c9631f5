package com.ralvavan.dp.reader.reflownextgen.callback;

/**
 * Implementations get the method, the uri, the type and the body of the request and must return a
 * reply.
 */
public interface RequestHandler {

    /**
     * Handles an incoming request.
     *
     * @return the response to send back
     */
    fi.iki.elonen.NanoHTTPD.Response handle(fi.iki.elonen.NanoHTTPD.Method method, String uri, String dataType, String data);
}
