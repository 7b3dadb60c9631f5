/*
 * Requests a page of the issues in the user's library with RequestType.ISSUE_GET_FROM_LIB, using
 * the same body pattern as IssueRequester: authenticated parameters plus paging and optional
 * issueFields, encoded and wrapped under "data". Responses are parsed with
 * IssueRequester.parseIssues, and the caller learns of further pages through a flag bit. Errors
 * pass through handleError and reach the callback with a null list.
 */
package com.ralvavan.dp.connection.issues;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder.MapRequestCallback;

import java.util.List;
import java.util.Map;

public class LibraryIssueRequester extends BaseConnection {

    public LibraryIssueRequester(@NonNull final ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Gets the issues in the user's library.
     *
     * @param flags        the flags of the request
     * @param payload      the payload of the request
     * @param offset       the index of the first element
     * @param limit        the number of the last element
     * @param issueMetadata the list of fields of the issue
     * @param callback     callback to be triggered on completion, containing the requested issues
     */
    public void fetchIssuesInLibrary(final int flags, final @Nullable Object payload, final int offset, final int limit, @Nullable final Map<String, Object> issueMetadata,
                                     final @NonNull ResultCallback<List<Publication>> callback) {
        MapRequestCallback listener = new MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();
                // Paging goes in before issueFields, and both before encoding; the helper takes
                // limit before offset.
                BaseConnection.putLimitOffset(params, limit, offset);
                if (issueMetadata != null) {
                    params.put("issueFields", issueMetadata);
                }
                String bodyString = encodeParams(params);
                Map<String, Object> data = buildParams(RequestType.ISSUE_GET_FROM_LIB);
                data.put("data", bodyString);
                return data;
            }

            @Override
            public void onResponse(int dataFlags, Map<String, Object> map) {
                // Reuses the static parser, so a response without "issues" gives an empty list
                // rather than null.
                List<Publication> issues = IssueRequester.parseIssues(map);

                int responseFlags = dataFlags;
                // As in fetchIssuesForTitle, bit 0x20000 is added to the returned flags only when
                // "moreToLoad" is present and true.
                if (map.containsKey("moreToLoad") && ((Boolean) map.get("moreToLoad"))) {
                    responseFlags |= 0x20000;
                }
                callback.onResult(issues, responseFlags, ConnectionError.noError);
            }

            @Override
            public void onError(int dataFlags, ConnectionError error) {
                handleError(error);
                // The error is handled first, then the caller gets a null list with it.
                callback.onResult(null, dataFlags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // No user or query id is in the tag, only offset, limit and the requested fields, before
        // appendSessionKey is applied.
        String cacheKey = appendSessionKey(buildKey("getIssuesInLibrary", offset, limit, issueMetadata));
        SourceRequest request = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(listener)
                .setTag(cacheKey)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();
        // Returns immediately; the page arrives later through callback.
        connectionManager.addToRequestQueue(request);
    }

}
