/*
 * Fetches titles from the core server, either as a filtered, paged list or one at a time by id.
 * Both calls send the authenticated params, plus filters, paging or the id, encoded into the data
 * field beside the common params for their request type, and queue the request under a tag that
 * ends with the account hash. List responses are turned into Publication2 objects by parseTitles,
 * and a more-to-load flag in the response is reported through a bit of the result code.
 */
package com.ralvavan.dp.connection.issues;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication2;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request class for title
 */
public class TitleRequester extends BaseConnection {

    public TitleRequester(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * A null or empty identifier list and a false hasPurchases both mean no filter; limit and
     * offset go through putLimitOffset.
     */
    public void getTitles(int requestFlags, @Nullable Object requestTag,
                          @Nullable final List<String> titleIdentifiers, final boolean hasPurchases,
                          final int limit, final int offset, @NonNull final ResultCallback<List<Publication2>> callback) {
        MapRequestBuilder.MapRequestCallback mapRequestCallback = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> paramsEncoded = buildAuthenticatedParams();

                HashMap<String, Object> filters = new HashMap<>();
                // Only true is ever sent, so false leaves the key out rather than sending false.
                if (hasPurchases) {
                    filters.put("titlesWithPurchases", hasPurchases);
                }
                if (titleIdentifiers != null && !titleIdentifiers.isEmpty()) {
                    filters.put("titleIdentifiers", titleIdentifiers);
                }
                // The filters object is left out entirely when no filter applies.
                if (!filters.isEmpty()) {
                    paramsEncoded.put("filters", filters);
                }

                // With limit 20 and offset 0 this sends limit 20 and offset 0; with limit 0 and
                // offset 0 neither key is sent.
                putLimitOffset(paramsEncoded, limit, offset);

                String data = encodeParams(paramsEncoded);

                Map<String, Object> params = buildParams(RequestType.TITLE_GET_ALL);
                params.put("data", data);

                return params;
            }

            @Override
            public void onResponse(int resultCode, Map<String, Object> response) {
                List<Publication2> titles = parseTitles(response);
                // When moreToLoad is true, bit 0x20000 is ORed into the result code before it
                // reaches the callback.
                if (response.containsKey("moreToLoad") && (boolean) response.get("moreToLoad")) {
                    resultCode |= 0x20000;
                }
                callback.onResult(titles, resultCode, ConnectionError.noError);
            }

            @Override
            public void onError(int resultCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.onResult(null, resultCode, connectionError);
            }
        };

        String serverUrl = connectionManager.getConfig().getCoreUrl();
        // The identifier list, paging and purchase flag are all in the tag, followed by the
        // account hash.
        String tag = appendSessionKey(buildKey("getTitlesByIds", titleIdentifiers, limit, offset, hasPurchases));

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(serverUrl)
                .setListener(mapRequestCallback)
                .setTag(tag)
                .setForceNetwork(true)
                .setFlags(requestFlags)
                .setPayload(requestTag)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * The callback receives a Publication2 built from the response's title map, or null with the
     * error.
     */
    public void getTitle(int requestFlags, @Nullable Object requestTag, @NonNull final String titleId, @NonNull final ResultCallback<Publication2> callback){
        MapRequestBuilder.MapRequestCallback mapRequestCallback = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> paramsEncoded = buildAuthenticatedParams();
                paramsEncoded.put("titleId", titleId);

                String data = encodeParams(paramsEncoded);

                Map<String, Object> params = buildParams(RequestType.TITLE_GET);
                params.put("data", data);

                return params;
            }

            @Override
            public void onResponse(int resultCode, Map<String, Object> response) {
                // A missing title map yields an empty map, so the caller still gets a Publication2
                // object rather than null.
                HashMap<String, Object> mapTitle = CollectionsUtils.optHashMapFromMap(response, "title", new HashMap<String, Object>());

                Publication2 publication2 = new Publication2(mapTitle);
                callback.onResult(publication2, resultCode, ConnectionError.noError);
            }

            @Override
            public void onError(int resultCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.onResult(null, resultCode, connectionError);
            }
        };

        String serverUrl = connectionManager.getConfig().getCoreUrl();
        String tag = appendSessionKey(buildKey("getTitle", titleId));

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(serverUrl)
                .setListener(mapRequestCallback)
                .setTag(tag)
                .setForceNetwork(true)
                .setFlags(requestFlags)
                .setPayload(requestTag)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * Each entry's nested title map becomes one Publication2; a missing titles key gives an empty
     * list.
     */
    static List<Publication2> parseTitles(Map<String, Object> response) {
        List<Publication2> titles = new ArrayList<>();

        List<HashMap<String, Object>> titlesMap = CollectionsUtils.optHashMapListFromMap(response, "titles", new ArrayList<HashMap<String, Object>>());

        for (HashMap<String, Object> map : titlesMap) {
            // An entry without a title map still adds a Publication2, built from an empty map, so
            // the output size matches the input list.
            titles.add(new Publication2(CollectionsUtils.optHashMapFromMap(map, "title", new HashMap<String, Object>())));
        }

        return titles;
    }

}
