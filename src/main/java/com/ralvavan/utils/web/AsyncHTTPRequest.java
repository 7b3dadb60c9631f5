package com.ralvavan.utils.web;

/**
 * HTTP requests run in the background; holds the request methods used by HTTPRequest.
 */
public class AsyncHTTPRequest {

    /**
     * The HTTP method of a request.
     */
    public enum HTTPRequestMethodType {
        GET,
        POST
    }
}
