/*
 * Turns a map source into a GET query or a POST body, then parses a JSON reply whose `result`
 * object carries a status code and whose optional `data` object carries a sealed payload that
 * `dpConnect` decrypts. `execute()` must run first, because `applyResult` fills `queryUrl` or
 * `body` before `getUrl()` and `getBody()` read them. The reply is checked and decrypted only when
 * it comes from the network. The decrypted JSON replaces the raw bytes in the cache entry, so a
 * later cache hit parses it directly. A non-zero status becomes a `VolleyConnectionError`, which
 * `dispatchError` records as a marker before handing it on.
 */
package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.error.VolleyConnectionError;
import com.ralvavan.dp.connection.utils.DPConnect;
import com.ralvavan.dp.connection.utils.JsonParamUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link SourceRequest} that uses a {@link ConnectionErrorFactory} to map the response status
 * to a {@link ConnectionError} and decrypts the `data` part of the response.
 */
public class DictRequest extends SourceRequest<Map<String, Object>, Map<String, Object>> {

    /**
     * Maps the parsed numeric status to a `ConnectionError`; only a result that
     * `ConnectionError.isNoError` accepts lets the reply through.
     */
    private final ConnectionErrorFactory errorFactory;
    private final DPConnect dpConnect;

    private String queryUrl = null;
    private String body = null;

    public DictRequest(int method,
                       String url,
                       Source<Map<String, Object>> params,
                       @NonNull final ConnectionErrorFactory errorFactory,
                       @NonNull final DPConnect dpConnect,
                       ResponseListener<Map<String, Object>> responseListener,
                       ErrorListener errorListener) {
        super(method, url, params, responseListener, errorListener);
        this.errorFactory = errorFactory;
        this.dpConnect = dpConnect;
    }

    @Override
    public String getUrl() {
        // Until execute() has run for a GET, queryUrl is null and super.getUrl() is returned
        // unchanged.
        return queryUrl == null ? super.getUrl() : queryUrl;
    }

    @Override
    public byte[] getBody() {
        byte[] result = null;
        try {
            // body is set only by applyResult when getMethod() is Method.POST.
            result = body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e("CCDictRequest", "Body conversion error: ", uee);
        }
        return result;
    }

    @Override
    protected void applyResult(Source<Map<String, Object>> data) {
        if (data != null) {
            final Map<String, Object> dict = data.get();
            // 0: GET, 1: POST
            if (getMethod() == Method.GET) {
                // `buildQuery` removes `data` from the source's map itself, so the source's map no
                // longer holds that key after this call.
                String query = buildQuery(dict, false);
                queryUrl = super.getUrl() + query;

            } else if (getMethod() == Method.POST) {
                final String query = JsonParamUtils.toQueryString(dict, true);
                body = query;
            }
        }
    }

    /**
     * The `data` value is appended as its plain `toString()` form after `&data=`, outside the
     * conversion applied to the other keys.
     */
    private static String buildQuery(@NonNull Map<String, Object> dict, boolean html) {
        String jsonQuery;
        // Dont convert the data json to a string
        if (dict.containsKey("data")) {
            Object data = dict.remove("data");
            jsonQuery = JsonParamUtils.toQueryString(dict, html) + "&data=" + data;
        } else {
            jsonQuery = JsonParamUtils.toQueryString(dict, html);
        }

        return jsonQuery;
    }
    @Override
    protected Response<CachedResponse<Map<String, Object>>> parseNetworkResponse(NetworkResponse response) {
        Response<CachedResponse<Map<String, Object>>> result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            JSONObject jsonResult = new JSONObject(jsonString);
            // On a cache hit the entry already holds the decrypted JSON that `toCacheEntry`
            // stored, so the status check and decryption are skipped.
            if (!cacheHit) {
                // A missing `result`, `status` or `message` throws `JSONException`, which the
                // catch below turns into a `ParseError`.
                JSONObject status = jsonResult.getJSONObject("result");
                final String codeStr = status.getString("status");
                String message = status.getString("message");
                int code;

                try {
                    code = Integer.parseInt(codeStr);
                } catch (Exception e) {
                    // status is not a number
                    code = ConnectionError.ErrorCode.DecodedResponseError.getCode();
                    message = e.getMessage();
                }

                final ConnectionError.ErrorCode errorCode = ConnectionError.ErrorCode.fromCode(code);

                final ConnectionError error = errorFactory.createError(errorCode);

                if (!ConnectionError.isNoError(error)) {
                    error.setDetails(message);
                    // Error replies return before a cache entry is built, so they are never
                    // stored.
                    return Response.error(new VolleyConnectionError(error));
                }

                JSONObject data = jsonResult.optJSONObject("data");
                if (data != null) {
                    String cryptParam = data.getString("crypt");
                    final JSONObject jsonSealParts = data.getJSONObject("seal");
                    String crypted = jsonSealParts.getString("crypted");
                    String envKey = jsonSealParts.getString("envKey");
                    jsonString = dpConnect.decryptString(cryptParam, crypted, envKey);
                } else {
                    // An empty string reaches `JsonParamUtils.parseJson` when the reply has no
                    // `data` object.
                    jsonString = "";
                }
            }
            Map<String, Object> resultData = JsonParamUtils.parseJson(jsonString);

            result = buildResponse(resultData, toCacheEntry(response, jsonString));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    /**
     * Caches the decrypted text rather than the network bytes. Either the response's HTTP cache
     * headers or this request's TTLs decide expiry. `getBytes()` here uses the platform default
     * charset.
     */
    private Cache.Entry toCacheEntry(NetworkResponse response, String jsonString) {
        return isUseHeaderParser() ?
                HttpHeaderParser.parseCacheHeaders(withData(response, jsonString.getBytes())) :
                buildCacheEntry(withData(response, jsonString.getBytes()));
    }

    /**
     * Copies every other field of the response and swaps only the body.
     */
    private static NetworkResponse withData(NetworkResponse response, byte[] newData) {
        return new NetworkResponse(response.statusCode, newData, response.headers, response.notModified,
                response.networkTimeMs);
    }

    @Override
    protected void dispatchError(VolleyError error, int cacheState) {
        if (error instanceof VolleyConnectionError) {
            VolleyConnectionError connectionError = (VolleyConnectionError) error;
            ConnectionError cError = connectionError.getConnectionError();
            addMarker("connection-error: " + cError.getErrorCode().name() + ": " + cError.getDescription());
        }
        super.dispatchError(error, cacheState);
    }
}
