/*
 * Parses a response body into a `JSONObject`, decoding it with the charset named in the headers or
 * UTF-8 by default. The cache entry comes either from the HTTP cache headers or from this
 * request's TTLs, and it stores the raw response unchanged. The result is wrapped together with
 * the current cache-hit flag. An unsupported charset or malformed JSON becomes a `ParseError`.
 */
package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that parses a response to {@link org.json.JSONObject}
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method,
                             String url,
                             Source<Payload> params,
                             @NonNull ResponseListener<JSONObject> responseListener,
                             @NonNull ErrorListener errorListener) {
        super(method, url, params, responseListener, errorListener);
    }


    @Override
    protected Response<CachedResponse<JSONObject>> parseNetworkResponse(NetworkResponse response) {
        Response<CachedResponse<JSONObject>> result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            JSONObject data = new JSONObject(jsonString);

            // When `useHeaderParser` is false, expiry ignores the server's cache headers and uses
            // `ttl` and `softTtl`.
            Cache.Entry entry = isUseHeaderParser() ? HttpHeaderParser.parseCacheHeaders(response) : buildCacheEntry(response);

            result = buildResponse(data, entry);
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
