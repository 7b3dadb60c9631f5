/*
 * Sends a statistics event as an HTTP GET. The URL comes from the subclass's getUrl, and
 * configureRequest can adjust the request before it connects. The task succeeds only when a
 * request was built and reports success.
 */
package com.ralvavan.dp.reader.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public abstract class WebStatOperation extends StatsTask
{
    public WebStatOperation(Context context, StatsPayload statsPayload, int tracker, StatsEvent statsEvent)
    {
        super(context, statsPayload, tracker, statsEvent);
    }

    public WebStatOperation(Context context, int tracker, HashMap<String, Object> mapPayload)
    {
        super(context, tracker, mapPayload);
    }

    @Override
    protected Boolean process(String object)
    {
        // sendRequest replaces this value with getUrl().
        String url = object;
        // The argument is passed along, but sendRequest replaces it with getUrl().
        return sendRequest(url);
    }

    protected Boolean sendRequest(String url)
    {
        HTTPRequest httpRequest = null;

        url = getUrl();

        // A null or empty URL sends nothing and returns false.
        if (!TextUtils.isEmpty(url))
        {
            httpRequest = new HTTPRequest(url, AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
            // Lets the operation set the request up before it is sent.
            configureRequest(httpRequest);
            httpRequest.connect();
        }

        // False both when no request was built and when the connection did not succeed.
        return (httpRequest != null && httpRequest.isSuccess());
    }

    /**
     * Called once per sendRequest; returning null or empty cancels sending.
     */
    protected abstract String getUrl();

    /**
     * Runs after the GET request is built and before connect().
     */
    protected abstract void configureRequest(HTTPRequest request);
}
