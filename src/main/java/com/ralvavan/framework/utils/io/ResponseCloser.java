package com.ralvavan.framework.utils.io;

import okhttp3.Response;

/**
 * Closes OkHttp responses.
 */
public class ResponseCloser
{
    /**
     * Closes the response and its body, releasing its connection; a null response is ignored.
     */
    public static void close(Response response)
    {
        if (response != null)
        {
            response.close();
        }
    }
}
