/*
 * Sends two full-text searches, one over issues and one over pages, as POST requests to search
 * endpoints under the core URL. Each method defines a JSON callback whose getBody builds paging
 * and query fields and carries the login token as a query string. The request is then queued
 * through the connection manager under a tag built from every search field. Responses are parsed
 * into result objects for the caller's callback; parse failures become a DecodedResponseError, and
 * network errors first go through the inherited handleError, which logs out on
 * NoServerConnectionError and broadcasts errors locally.
 */
package com.ralvavan.dp.connection.issues;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.dp.connection.request.JsonRequest;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.model.request.param.DefaultRequest;
import com.ralvavan.dp.connection.model.request.param.SearchRequest;
import com.ralvavan.dp.connection.model.search.IssueSearchResult;
import com.ralvavan.dp.connection.model.search.PageSearchResult;
import com.ralvavan.dp.connection.request.builder.JsonRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionRequester extends BaseConnection {

    public ConnectionRequester(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * The int tag becomes the request flags and payload is attached as-is; the callback always
     * receives either a parsed IssueSearchResult with noError or null with an error.
     */
    public void searchIssues(int tag, @Nullable Object payload, final DefaultRequest request, final ResultCallback<IssueSearchResult> callback){
        JsonRequestBuilder.JsonRequestCallback jsonRequestCallback = new JsonRequestBuilder.JsonRequestCallback() {
            @Override
            public JsonRequest.Payload getBody() {
                // The token travels in the query string rather than in the JSON body.
                String queryParams = buildTokenQuery();

                JSONObject params = new JSONObject();

                try {
                    // Limit maps to size and offset to from, so limit 20 and offset 40 send
                    // from=40, size=20.
                    putPaging(params, request.getLimit(), request.getOffset());
                    params.put("query", request.getTag());
                } catch (JSONException e) {
                    Log.e("SearchRequestManager", "Error while building params: ", e);
                }

                return new JsonRequest.Payload(queryParams, params);
            }

            @Override
            public void onResponse(int resultCode, JSONObject response) {
                try {
                    // Parsing happens in the constructor, which can throw ParseException on a
                    // malformed response.
                    IssueSearchResult entity = new IssueSearchResult(response);
                    callback.onResult(entity, resultCode, ConnectionError.noError);
                } catch (ParseException e) {
                    // A malformed body is reported to the caller as a DecodedResponseError
                    // carrying the parse message, not passed to handleError.
                    ConnectionError connectionError = connectionManager.getErrorHandler().createError(ConnectionError.ErrorCode.DecodedResponseError);
                    connectionError.setDetails(e.getMessage());
                    callback.onResult(null, resultCode, connectionError);
                }
            }

            @Override
            public void onError(int resultCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.onResult(null, resultCode, connectionError);
            }
        };

        // Limit, offset and query are joined with colons into the tag, so searches differing in
        // any of these get distinct tags.
        String tagRequest = buildKey("searchIssuesContent", request.getLimit(), request.getOffset(), request.getTag());

        String serverUrl = connectionManager.getConfig().getCoreUrl();
        String url = serverUrl + "/issues/content/_search";

        // Force-network is set, and the body is built later through getBody when the request needs
        // it.
        SourceRequest sourceRequest = new JsonRequestBuilder(connectionManager)
                .setMethodId(Request.Method.POST)
                .setBaseUrl(url)
                .setListener(jsonRequestCallback)
                .setTag(tagRequest)
                .setForceNetwork(true)
                .setFlags(tag)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(sourceRequest);
    }

    public void searchPages(int tag, @Nullable Object payload, final SearchRequest request, final ResultCallback<PageSearchResult> callback){
        JsonRequestBuilder.JsonRequestCallback jsonRequestCallback = new JsonRequestBuilder.JsonRequestCallback() {
            @Override
            public JsonRequest.Payload getBody() {
                String queryParams = buildTokenQuery();

                JSONObject params = new JSONObject();

                try {
                    putPaging(params, request.getLimit(), request.getOffset());
                    // The remaining fields are copied from the request getters under the server's
                    // own key names.
                    params.put("query", request.getTag());
                    params.put("issue_id", request.getTitle());
                    params.put("zave_id", request.getAuthor());
                    params.put("reader_id", request.getLanguage());
                    // The character-count field is sent only when positive, so zero or negative
                    // counts leave it out.
                    if (request.getCount() > 0) {
                        params.put("line_num_chars", request.getCount());
                    }
                } catch (JSONException e) {
                    Log.e("SearchRequestManager", "Error while building params: ", e);
                }

                return new JsonRequest.Payload(queryParams, params);
            }

            @Override
            public void onResponse(int resultCode, JSONObject response) {
                try {
                    PageSearchResult entity = new PageSearchResult(response);
                    callback.onResult(entity, resultCode, ConnectionError.noError);
                } catch (JSONException e) {
                    ConnectionError connectionError = connectionManager.getErrorHandler().createError(ConnectionError.ErrorCode.DecodedResponseError);
                    connectionError.setDetails(e.getMessage());
                    callback.onResult(null, resultCode, connectionError);
                }
            }

            @Override
            public void onError(int resultCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.onResult(null, resultCode, connectionError);
            }
        };

        // Every search field goes into the tag, including the count, so two page searches share a
        // tag only when all fields match.
        String tagRequest = buildKey("searchPagesContent", request.getLimit(), request.getOffset(), request.getTag(), request.getTitle(), request.getAuthor(), request.getLanguage(), request.getCount());

        String serverUrl = connectionManager.getConfig().getCoreUrl();
        String url = serverUrl + "/pages/content/_search";

        SourceRequest sourceRequest = new JsonRequestBuilder(connectionManager)
                .setMethodId(Request.Method.POST)
                .setBaseUrl(url)
                .setListener(jsonRequestCallback)
                .setTag(tagRequest)
                .setForceNetwork(true)
                .setFlags(tag)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(sourceRequest);
    }

    private String buildTokenQuery() {
        String token = connectionManager.getLoginHandler().getToken();
        // String concatenation turns a null token into the text null in the query string.
        return "?token=" + token;
    }

    /**
     * Unlike putLimitOffset in the base class, both keys are always written, even when zero.
     */
    private static void putPaging(JSONObject params, int size, int from) throws JSONException {
        params.put("from", from);
        params.put("size", size);
    }

}
