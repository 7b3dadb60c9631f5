/*
 * Builds authenticated requests for issues (Publication) and their sources, queues them on the
 * ConnectionManager against the core URL, and turns the map responses into Publication lists,
 * SourceInfo or IssueAndSource results. Each public method captures its final arguments in an
 * anonymous MapRequestCallback. Its getBody assembles the parameter map, encodes it into a string
 * and wraps it under "data" in a map built for a RequestType. MapRequestBuilder then sets the tag,
 * force-network, flags and payload, and the request is added to the queue. Successes reach the
 * ResultCallback with ConnectionError.noError; failures pass through handleError and reach it with
 * a null result.
 */
package com.ralvavan.dp.connection.issues;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder.MapRequestCallback;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on BaseConnection for connectionManager and for the helpers every method here uses:
 * buildAuthenticatedParams, encodeParams, buildParams, buildKey, appendSessionKey, putLimitOffset
 * and handleError.
 */
public class IssueRequester extends BaseConnection {
    private Context context;

    public IssueRequester(@NonNull final ConnectionManager connectionManager, @NonNull Context context) {
        super(connectionManager);
        this.context = context;
    }

    /**
     * Requests several issues at once with RequestType.ISSUE_GET; unlike the title and library
     * queries it does not read "moreToLoad", so the callback gets dataFlags unchanged.
     */
    public void fetchIssuesByIds(int flags, @Nullable Object payload, @NonNull final List<String> issueIds, @Nullable final Map<String, Object> issueMetadata, @NonNull final ResultCallback<List<Publication>> callback) {
        // Joined once here so the body and the cache tag use the same string, for example ids
        // ["a", "b"] give "a;b".
        final String joinedIds = StringUtils.join(issueIds.toArray(), ";");
        MapRequestCallback listener = new MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                // Starts from the authenticated base parameters; request-specific keys are put on
                // top, so a key with the same name would replace the base value.
                Map<String, Object> params = buildAuthenticatedParams();
                params.put("issueIds", joinedIds); //Ids separated by ";"
                // issueFields is sent only when issueMetadata is non-null; a null map leaves the
                // key out instead of sending null.
                if (issueMetadata != null) {
                    params.put("issueFields", issueMetadata);
                }
                // Every parameter must be in place before this call, because only the encoded
                // string goes under "data"; keys put into params afterwards would not be in the
                // body.
                String bodyString = encodeParams(params);
                Map<String, Object> data = buildParams(RequestType.ISSUE_GET);
                data.put("data", bodyString);
                return data;
            }

            @Override
            public void onResponse(int dataFlags, Map<String, Object> map) {
                // parseIssues never returns null; a response without "issues" yields an empty
                // list.
                List<Publication> issues = parseIssues(map);
                callback.onResult(issues, dataFlags, ConnectionError.noError);
            }

            @Override
            public void onError(int dataFlags, ConnectionError error) {
                // handleError runs before the caller is notified, and the caller then receives a
                // null list together with the error.
                handleError(error);
                callback.onResult(null, dataFlags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The tag is built from a method name plus the joined ids and the requested fields, so
        // calls with different arguments get different tags.
        String cacheKey = appendSessionKey(buildKey("getIssuesByIds", joinedIds, issueMetadata));
        SourceRequest request = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(listener)
                .setTag(cacheKey)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();
        // Returns as soon as the request is queued; the result arrives later through callback.
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Gets a list of Publication from a given title
     * @param flags              the flags of the request
     * @param payload            the payload of the request
     * @param titleId           id of the title related to the requested issue
     * @param timestamp          the timestamp
     * @param availability       the availability of the issue
     * @param issueFilters       the list of fields of the issue
     * @param offset             the index of the first element
     * @param limit              the number of the last element
     * @param callback           callback to be triggered on completion, containing the requested issues
     */
    public void fetchIssuesForTitle(final int flags, final @Nullable Object payload, final @NonNull String titleId, final @Nullable Date timestamp,
                                    final ConnectionConfig.IssueAvailability availability, final @Nullable Map<String, Object> issueFilters,
                                    final int offset, final int limit, final @NonNull ResultCallback<List<Publication>> callback) {
        List<String> issueIds = Collections.singletonList(titleId);
        MapRequestCallback listener = new MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();
                params.put("titleId", titleId);
                // The server gets seconds, not milliseconds: a Date at 90,500 ms is sent as 90 by
                // integer division, and a null timestamp is sent as 0.
                params.put("timestamp", timestamp != null ? timestamp.getTime() / 1000 : 0);
                // Availability travels as its bit-string form under "filter".
                params.put("filter", availability.toBitString());
                if (issueFilters != null) {
                    params.put("issueFields", issueFilters);
                }

                // Paging values go through the shared helper; its argument order is limit, then
                // offset.
                BaseConnection.putLimitOffset(params, limit, offset);

                String bodyString = encodeParams(params);
                Map<String, Object> data = buildParams(RequestType.ISSUE_GET_ALL);
                data.put("data", bodyString);
                return data;
            }

            @Override
            public void onResponse(int dataFlags, Map<String, Object> map) {
                List<Publication> issues = parseIssues(map);

                int responseFlags = dataFlags;
                // moreToLoad is read only when the key is present and true; an absent key leaves
                // the flags as received.
                if (map.containsKey("moreToLoad") && ((Boolean) map.get("moreToLoad"))) {
                    // Bit 0x20000 is ORed into the flags handed to the callback, so a caller can
                    // test it to learn that another page exists; the other bits of dataFlags are
                    // kept.
                    responseFlags |= 0x20000;
                }
                callback.onResult(issues, responseFlags, ConnectionError.noError);
            }

            @Override
            public void onError(int dataFlags, ConnectionError error) {
                handleError(error);
                callback.onResult(null, dataFlags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // Offset and limit are part of the tag, so each page of the same title query gets its own
        // tag.
        String cacheKey = appendSessionKey(buildKey("getIssuesForTitle", titleId, timestamp, availability, issueFilters, offset, limit));
        SourceRequest request = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(listener)
                .setTag(cacheKey)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();
        connectionManager.addToRequestQueue(request);
    }


    /**
     * Fetch an issue and a source.
     *
     * @param flags               the flags of the request.
     * @param payload             the payload of the request.
     * @param issueId             the id of the issue to request.
     * @param accountCredentials  optional account credentials
     * @param metadataSync        the requested fields of the issue, may be null
     * @param callback           callback to be triggered on completion, containing the requested issue/sources
     */
    public void fetchIssueAndSource(final int flags, final @Nullable Object payload, final @NonNull String issueId, final @Nullable AccountCredentials accountCredentials,
                                    final @Nullable Map<String, Object> metadataSync, final @NonNull ResultCallback<IssueAndSource> callback) {
        // Requests one issue together with a source via RequestType.ISSUE_GET_WITH_SOURCE and
        // hands both back as an IssueAndSource.
        MapRequestCallback listener = new MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();
                params.put("issueId", issueId);
                // Fall back to the session's credentials when none are given.
                AccountCredentials validCredentials = accountCredentials;
                if (accountCredentials == null) {
                    validCredentials = connectionManager.getSessionStore().getAccount();
                }
                // Besides the authenticated base parameters, the account's email, password and
                // connection type key are sent in the body.
                params.put("email", validCredentials.getEmail());
                params.put("password", validCredentials.getPassword());
                params.put("connectionType", validCredentials.getConnectionType().getKey());
                if (metadataSync != null) {
                    params.put("issueFields", metadataSync);
                }
                String bodyString = encodeParams(params);
                Map<String, Object> data = buildParams(RequestType.ISSUE_GET_WITH_SOURCE);
                data.put("data", bodyString);
                return data;
            }

            @Override
            public void onResponse(int dataFlags, Map<String, Object> map) {
                // parseIssueAndSource merges the returned source into the issue's source list
                // before the pair reaches the caller.
                IssueAndSource result = parseIssueAndSource(map);
                callback.onResult(result, dataFlags, ConnectionError.noError);
            }

            @Override
            public void onError(int dataFlags, ConnectionError error) {
                handleError(error);
                callback.onResult(null, dataFlags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The tag uses accountCredentials as passed, null included, not the session account picked
        // in getBody.
        String cacheKey = appendSessionKey(buildKey("getIssueAndSource", issueId, accountCredentials, metadataSync));
        SourceRequest request = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(listener)
                .setTag(cacheKey)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * Gets the latest issue of a given title and its default source
     * @param flags              the flags of the request
     * @param payload            the payload of the request
     * @param titleId            the title ID
     * @param accountCredentials optional account credentials, the session's are used when null
     * @param metadataSync       the requested fields of the issue, may be null
     * @param callback           callback to be triggered on completion, containing the requested issue
     */
    public void fetchLatestIssueAndSource(final int flags, final @Nullable Object payload, final @NonNull String titleId, final @Nullable AccountCredentials accountCredentials,
                                          final @Nullable Map<String, Object> metadataSync, final @NonNull ResultCallback<IssueAndSource> callback) {
        // Same body as fetchIssueAndSource except that titleId replaces issueId and
        // RequestType.ISSUE_GET_LATEST_WITH_SOURCE is used.
        MapRequestCallback listener = new MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();
                params.put("titleId", titleId);
                // Fall back to the session's credentials when none are given.
                AccountCredentials validCredentials = accountCredentials;
                if (accountCredentials == null) {
                    validCredentials = connectionManager.getSessionStore().getAccount();
                }
                params.put("email", validCredentials.getEmail());
                params.put("password", validCredentials.getPassword());
                params.put("connectionType", validCredentials.getConnectionType().getKey());
                if (metadataSync != null) {
                    params.put("issueFields", metadataSync);
                }

                String bodyString = encodeParams(params);
                Map<String, Object> data = buildParams(RequestType.ISSUE_GET_LATEST_WITH_SOURCE);
                data.put("data", bodyString);
                return data;
            }

            @Override
            public void onResponse(int dataFlags, Map<String, Object> map) {
                IssueAndSource result = parseIssueAndSource(map);
                callback.onResult(result, dataFlags, ConnectionError.noError);
            }

            @Override
            public void onError(int dataFlags, ConnectionError error) {
                handleError(error);
                callback.onResult(null, dataFlags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        String cacheKey = appendSessionKey(buildKey("getLatestIssueAndSource", titleId, accountCredentials, metadataSync));
        SourceRequest request = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(listener)
                .setTag(cacheKey)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * Fetch a source from its id and its issue Id
     *
     * @param flags       the flags of the request
     * @param payload     the payload of the request
     * @param issueId     the id of the issue linked to the source
     * @param sourceId    the id of the source
     * @param callback    callback to be triggered on completion, containing the requested source info
     */
    public void fetchSource(final int flags, final @Nullable Object payload, final @NonNull String issueId, final @NonNull
            String sourceId, final @NonNull ResultCallback<SourceInfo> callback) {
        List<String> sourceIds = Collections.singletonList(sourceId);
        MapRequestCallback listener = new MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();
                params.put("issueId", issueId);
                // The source id is sent under the key "zaveId"; no issueFields are sent for this
                // request.
                params.put("zaveId", sourceId);

                String bodyString = encodeParams(params);
                Map<String, Object> data = buildParams(RequestType.ISSUE_GET_SOURCE);
                data.put("data", bodyString);
                return data;
            }

            @Override
            public void onResponse(int dataFlags, Map<String, Object> map) {
                // Here the application id is always the device package name, whereas
                // parseIssueAndSource prefers an "applicationId" found in the source map.
                String applicationId = connectionManager.getDeviceInfo().getPackageName();
                // The whole response map is passed as the source data; no "issue" wrapper is
                // unpacked.
                SourceInfo source = new SourceInfo(map, applicationId, issueId);
                callback.onResult(source, dataFlags, ConnectionError.noError);
            }

            @Override
            public void onError(int dataFlags, ConnectionError error) {
                handleError(error);
                callback.onResult(null, dataFlags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        String cacheKey = appendSessionKey(buildKey("getSource", issueId, sourceId));
        SourceRequest request = new MapRequestBuilder(connectionManager).setBaseUrl(baseUrl)
                .setListener(listener)
                .setTag(cacheKey)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * Shared by both requesters: reads the "issues" list, where each entry holds its issue map
     * under "issue", and builds one Publication per entry in the order received.
     */
    @NonNull
    static List<Publication> parseIssues(Map<String, Object> resultData) {
        // A missing "issues" value falls back to the empty default list, so the loop does nothing
        // and an empty list is returned.
        List<HashMap<String, Object>> issuesDict = CollectionsUtils.optHashMapListFromMap(resultData, "issues", new ArrayList<HashMap<String, Object>>());
        List<Publication> issues = new ArrayList<>();
        for (HashMap<String, Object> issueDict : issuesDict) {
            // An entry without "issue" passes null to the Publication constructor.
            issues.add(new Publication(CollectionsUtils.optHashMapFromMap(issueDict, "issue", null)));
        }
        return issues;
    }

    @NonNull
    private IssueAndSource parseIssueAndSource(Map<String, Object> map) {
        HashMap<String, Object> issueDict = CollectionsUtils.optHashMapFromMap(map, "issue", null);
        Publication issue = null;
        SourceInfo source = null;

        // Without an "issue" map both locals stay null and IssueAndSource(null, null) is returned.
        if (issueDict != null) {
            issue = new Publication(issueDict);
            // A missing "source" map falls back to an empty map, so a SourceInfo is still built.
            HashMap<String, Object> sourceDict = CollectionsUtils.optHashMapFromMap(issueDict, "source", new HashMap<String, Object>());
            // The source's own applicationId wins; the device package name is used only when it is
            // missing.
            String applicationId = CollectionsUtils.optStringFromMap(sourceDict, "applicationId", connectionManager.getDeviceInfo().getPackageName());
            // The source is tied to the parsed issue's publication id, not to the id that was
            // requested.
            source = new SourceInfo(sourceDict, applicationId, issue.getPublicationId());

            // Replace any existing source with the same id by the fetched one.
            Iterator<SourceInfo> iterator = issue.getSources().iterator();
            while (iterator.hasNext()) {
                SourceInfo next = iterator.next();
                // Removes every listed source whose id matches the fetched one; for sources [s1,
                // s2] and a fetched s2 the list becomes [s1] here and [s1, fetched s2] after the
                // add below.
                if (next.getId().contentEquals(source.getId()))
                    iterator.remove();

            }
            // Appending after the removal leaves exactly one entry with this id, placed at the end
            // of the list.
            issue.getSources().add(source);
        }
        return new IssueAndSource(issue, source);
    }

    /**
     * Holder for a parse result; both fields are null when the response had no "issue" map.
     */
    public static class IssueAndSource {
        public final Publication issue;
        public final SourceInfo source;

        public IssueAndSource(final Publication issue, final SourceInfo source) {
            this.issue = issue;
            this.source = source;
        }
    }


}
