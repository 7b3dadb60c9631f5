package com.ralvavan.dp.connection.issues;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.model.RemoteUserData;
import com.ralvavan.dp.connection.model.RemoteUserData.RemoteUserDataKey;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes remote user data through the shared queue. Reads use a signed cache key and
 * pass userId as flags with the caller's tag. The write uses an unsigned request key with flags 2.
 */
public class UserDataRequestManager extends BaseConnection {

    public UserDataRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Gets the list of remote user datas of the given type at the given user.
     *
     * @param userId id of user to retrieve remote user data from
     * @param tag custom object to tag the request
     * @param dataKey key name of the required remote user data
     * @param offset the first issue in the list, starting from zero
     * @param limit the max number of expected data
     * @param callback a callback called with the remote user datas or error when available
     */
    public void getAllRemoteUserData(int userId, @Nullable final Object tag, @NonNull final RemoteUserDataKey dataKey, final int offset, final int limit, @NonNull final ResultCallback<List<RemoteUserData>> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> subParams = buildAuthenticatedParams();
                subParams.put("type", dataKey.getKey());
                putLimitOffset(subParams, limit, offset);
                String params = encodeParams(subParams);

                Map<String, Object> request = buildParams(RequestType.REMOTE_USER_DATA_GET_ALL);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // May be null even on success; see parseIssues.
                List<RemoteUserData> remoteUserDatas = parseIssues(response);

                // A true "moreToLoad" sets bit 0x20000 in the callback flags. The value must be a
                // Boolean when the key is present.
                if (response.containsKey("moreToLoad") && (boolean)response.get("moreToLoad")) {
                    flags |= 0x20000;
                }

                callback.onResult(remoteUserDatas, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        String requestId = buildKey("getAllRemoteUserData", dataKey, offset, limit);
        String signature = appendSessionKey(requestId);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(signature)
                .setForceNetwork(true)
                .setFlags(userId)
                .setPayload(tag)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Gets the list of remote datas of the given type at the given user since the given date.
     *
     * @param userId id of user to retrieve remote user data from
     * @param tag custom object to tag the request
     * @param dataKey key name of the required remote user data
     * @param since the date since which data is requested
     * @param callback a callback called with the remote user datas or error when available
     */
    public void getAllRemoteUserDataSince(int userId, @Nullable final Object tag, @NonNull final RemoteUserDataKey dataKey, final long since, @NonNull final ResultCallback<List<RemoteUserData>> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> subParams = buildAuthenticatedParams();
                // Uses the same request type as getAllRemoteUserData but sends "since" instead of
                // pagination. The response is never checked for "moreToLoad", so bit 0x20000 is
                // never set here.
                subParams.put("type", dataKey.getKey());
                subParams.put("since", since);
                String params = encodeParams(subParams);

                Map<String, Object> request = buildParams(RequestType.REMOTE_USER_DATA_GET_ALL);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<RemoteUserData> remoteUserDatas = parseIssues(response);

                callback.onResult(remoteUserDatas, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        String requestId = buildKey("getAllRemoteUserDataSince", dataKey, since);
        String signature = appendSessionKey(requestId);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(signature)
                .setForceNetwork(true)
                .setFlags(userId)
                .setPayload(tag)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Gets the list of remote user datas of the given type at the given user. Keys are the RemoteUserData ids.
     *
     * @param userId id of user to retrieve remote user data from
     * @param tag custom object to tag the request
     * @param dataKey key name of the required remote user data
     * @param keys key of the remote user datas, to use as id
     * @param callback a callback called with the remote user datas or error when available
     */
    public void getRemoteUserDataByKeys(int userId, @Nullable final Object tag, @NonNull final RemoteUserDataKey dataKey, @NonNull final Collection<String> keys, @NonNull final ResultCallback<List<RemoteUserData>> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> baseParams = buildAuthenticatedParams();

                baseParams.put("type", dataKey.getKey());
                // Sent as an array copied from the collection at the moment the body is built.
                baseParams.put("keys", keys.toArray());
                String params = encodeParams(baseParams);

                Map<String, Object> request = buildParams(RequestType.REMOTE_USER_DATA_GET);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<RemoteUserData> remoteUserDatas = parseIssues(response);

                callback.onResult(remoteUserDatas, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The cache key hashes the keys collection, so its contents and iteration order affect it.
        String requestId = buildKey("getRemoteUserDataByKeys", dataKey, keys);
        String signature = appendSessionKey(requestId);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(signature)
                .setForceNetwork(true)
                .setFlags(userId)
                .setPayload(tag)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Puts a {@link Collection} of {@link RemoteUserData} as json to the app server
     *
     * @param dataKey the key associated to the RemoteUserData
     * @param remoteUserDataCollection the collection to add
     * @param callback a callback called when upload is done or failed
     */
    public void putRemoteUserDataCollection(@NonNull final RemoteUserDataKey dataKey, @NonNull final Collection<RemoteUserData> remoteUserDataCollection, @NonNull ResultCallback<Void> callback) {
        // Only exceptions thrown during this call are caught. They are printed, and the callback
        // is then never invoked. The body is built later in getBody, outside this try.
        try {
            putRemoteUserData(dataKey, RemoteUserData.toJson(remoteUserDataCollection), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a json string to the app server
     *
     * @param dataKey the key associated to the RemoteUserData
     * @param remoteUserDataJSON the value to add
     * @param callback a callback called when upload is done or failed
     */
    private void putRemoteUserData(@NonNull final RemoteUserDataKey dataKey, @NonNull final String remoteUserDataJSON, @NonNull final ResultCallback<Void> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> baseParams = buildAuthenticatedParams();
                baseParams.put("type", dataKey.getKey());
                // Parsing into a JSON tree sends dataForKey as nested JSON instead of a quoted
                // string. Malformed JSON throws when the body is built, not when this method is
                // called.
                baseParams.put("dataForKey", new JsonParser().parse(remoteUserDataJSON));
                String params = encodeParams(baseParams);

                Map<String, Object> request = buildParams(RequestType.REMOTE_USER_DATA_ADD);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.onResult(null, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The full JSON string is part of the request key, so identical uploads share a key.
        String requestId = buildKey("putRemoteUserData", dataKey, remoteUserDataJSON);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(requestId)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Extract remote user data list from the json response
     *
     * @param jsonObject the jsonObject returned by the server
     */
    @Nullable
    private static List<RemoteUserData> parseIssues(Map<String, Object> jsonObject) {
        // Returns null, not an empty list, when the response is null or its "issues" list is
        // empty. It also returns null when "issues" is missing or not a list; the exception that
        // follows is logged. If addAllFromMaps throws, the list created before the call is still
        // returned with whatever it holds. Callers can therefore get null data together with
        // noError.
        List<RemoteUserData> remoteUserDataList = null;

        if (jsonObject != null) {
            try {
                List<Map<String, Object>> remoteUserDataListParams = (List) jsonObject.get("issues");
                if (!remoteUserDataListParams.isEmpty()) {
                    remoteUserDataList = new ArrayList<>();
                    RemoteUserData.addAllFromMaps(remoteUserDataList, remoteUserDataListParams);
                }
            } catch (Exception e) {
                Log.e("UserDataRequestManager", "Error while decoding data: ", e);
            }
        }
        return remoteUserDataList;
    }
}
