package com.ralvavan.dp.reader.reflownextgen.callback;

/**
 * Implementations get the method and body as plain strings and must return a reply.
 */
public interface RequestHandler {

    /**
     * Handles an incoming request.
     *
     * @return the response to send back
     */
    fi.iki.elonen.NanoHTTPD.m handle(fi.iki.elonen.NanoHTTPD.l session, String url, String method, String body);
}
