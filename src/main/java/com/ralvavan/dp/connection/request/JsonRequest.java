package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Base request for json request (only "application/json" is supported)
 *
 * @param <T> type of parsed response (JSONObject, JSONArray,...)
 */
public abstract class JsonRequest<T> extends SourceRequest<T, JsonRequest.Payload> {

    /**
     * Wrapper for source. Contains query (appended to the url), and body (JSONObject sent as request body)
     */
    public static class Payload {
        private final String query;
        private final JSONObject body;

        /**
         * Either part may be null. A null part leaves the URL or the body as it was.
         */
        public Payload(@Nullable String query, @Nullable JSONObject body) {
            this.query = query;
            this.body = body;
        }

        public String getQuery() {
            return query;
        }

        public JSONObject getBody() {
            return body;
        }
    }

    private String fullUrl = null;
    private String body = null;

    public JsonRequest(int method,
                       String url,
                       Source<Payload> params,
                       @NonNull ResponseListener<T> responseListener,
                       @NonNull ErrorListener errorListener) {
        super(method, url, params, responseListener,
                errorListener);
    }

    @Override
    public String getUrl() {
        // fullUrl is set only when the payload has a query. Until then, super.getUrl() is
        // returned.
        return fullUrl == null ? super.getUrl() : fullUrl;
    }

    @Override
    public byte[] getBody() {
        byte[] result = null;
        // Without a body payload, getBody() returns null.
        if (body != null) {
            try {
                result = body.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
                Log.e("CCJsonRequest", "Body conversion error: ", uee);
            }
        }
        return result;
    }

    @Override
    protected void applyResult(Source<Payload> source) {
        if (source != null) {
            // The source itself may be null, but when it is not, get() must return a non-null
            // Payload.
            Payload data = source.get();
            String query = data.getQuery();
            if (query != null) {
                // The query is appended verbatim, so it must carry its own leading separator.
                fullUrl = super.getUrl() + query;
            }
            JSONObject json = data.getBody();
            if (json != null) {
                body = json.toString();
            }
        }

    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

}
