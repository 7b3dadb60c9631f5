package com.ralvavan.dp.connection.issues;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.DeviceInfo;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.portal.PortalConfig;
import com.ralvavan.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base for the requesters in this package. It builds the shared request params, encodes the
 * authenticated payload, builds request tags and reports errors through a local broadcast.
 */
public abstract class BaseConnection {

    /**
     * Broadcast action and extra keys used by handleError. Listeners read the error code and cause
     * under these names.
     */
    public static String intentNameError = "INTENT_NAME_ERROR";
    public static String intentTypeError = "INTENT_TYPE_ERROR";
    public static String intentVolleyError = "INTENT_VOLLEY_ERROR";

    protected ConnectionManager connectionManager;
    private Gson gson;

    public BaseConnection(@NonNull ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
    }

    /**
     * Encode the given params
     *
     * @param params The params we want to encode
     * @return The encoded params
     */
    protected String encodeParams(Map<String, Object> params) {
        // Before initialization this returns null, and callers then put that null as "data".
        if (!connectionManager.isInitialized()) {
            return null;
        }

        String jsonString = gson.toJson(params);
        return connectionManager.getDpConnect().encodeString(jsonString);
    }

    /**
     * Build the authenticated params parameters which need authentication
     *
     * @return The map containing params
     */
    protected Map<String, Object> buildAuthenticatedParams() {
        HashMap<String, Object> params = new HashMap<>();
        // Before initialization the map is empty, with no user ids and no token.
        if (!connectionManager.isInitialized()) return params;

        putUserIds(params);

        if (connectionManager.getLoginHandler().isLoggedIn()) {
            params.put("token", connectionManager.getLoginHandler().getToken());
        } else {
            // A placeholder is sent when logged out, so "token" is always present once
            // initialized.
            params.put("token", "null_token");
        }

        return params;
    }

    /**
     * Add the user ids to the given params
     *
     * @param params The params where we add the user ids
     */
    protected void putUserIds(HashMap<String, Object> params) {
        DeviceInfo deviceInfo = connectionManager.getDeviceInfo();
        String openUdid = deviceInfo.getOpenUdid();
        String uid = deviceInfo.getDeprecatedUdid();
        // If a deprecated udid exists, it is sent as "uid" and the open udid moves to "app_uuid".
        // Otherwise the open udid is the "uid".
        if (uid != null) {
            params.put("uid", uid);
            params.put("app_uuid", openUdid);
        } else {
            params.put("uid", openUdid);
        }
    }

    /**
     * Build the default params, which will be filled with common parameters
     *
     * @return The unauthenticated params
     */
    protected Map<String, Object> buildDefaultParams() {
        return buildParams(null, null);
    }

    /**
     * Build the default params, which will be filled with common parameters
     *
     * @param requestType The request type to help building the params
     * @return The unauthenticated params
     */
    protected Map<String, Object> buildParams(@NonNull RequestType requestType) {
        return buildParams(requestType.getServiceName(), requestType.getKey());
    }

    /**
     * Build the default params, which will be filled with common parameters
     *
     * @param pattern The pattern associated with the request type (if any)
     * @param service The service associated with the request type (if any)
     * @return The unauthenticated params
     */
    protected Map<String, Object> buildParams(String pattern, String service) {
        HashMap<String, Object> params = new HashMap<>();
        // Before initialization the map is empty, so none of the common keys are sent.
        if (!connectionManager.isInitialized()) return params;

        params.put("appCertificate", getAppCertificate());
        params.put("deviceId", ConnectionConfig.storeId);
        params.put("locale", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        params.put("version", "10");

        // Null or empty values leave the key out instead of sending an empty string.
        if (!TextUtils.isEmpty(pattern)) {
            params.put("pattern", pattern);
        }
        if (!TextUtils.isEmpty(service)) {
            params.put("service", service);
        }

        return params;
    }

    /**
     * Add the limit and offset to the given params
     *
     * @param params The params map with limit and offset
     * @param limit  The number of elements by page
     * @param offset The offset in elements
     */
    protected static void putLimitOffset(Map<String, Object> params, int limit, int offset) {
        // Limit is sent only when positive. Offset is sent when positive, or as 0 when a limit is
        // sent. For example, (20, 0) gives limit 20 and offset 0, (0, 40) gives offset 40 only,
        // and (0, 0) adds nothing.
        if (limit > 0) {
            params.put("limit", limit);
        }
        if (offset > 0) {
            params.put("offset", offset);
        } else if (limit > 0) {
            params.put("offset", 0);
        }
    }

    private String getAppCertificate() {
        // Uses the title of the first portal config. get(0) throws if the list is empty.
        return connectionManager.getConfig().getConfigs().get(0).getTitle();
    }

    /**
     * Handle the Volley error
     *
     * @param connectionError The connection error to parse
     */
    protected void handleError(ConnectionError connectionError) {
        // A NoServerConnectionError logs the user out before any broadcast is sent.
        switch (connectionError.getErrorCode()) {
            case NoServerConnectionError:
                connectionManager.getLoginHandler().logout();
                break;
            default:
                break;
        }

        // The broadcast is sent only when the error actually carries an error, so a no-error value
        // passes silently.
        if (connectionError.hasError()) {
            Intent intent = new Intent(intentNameError);
            intent.putExtra(intentTypeError, connectionError.getErrorCode().getCode());
            intent.putExtra(intentVolleyError, connectionError.getCause());

            LocalBroadcastManager.getInstance(connectionManager.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Builds a request tag by joining the parts with ":". Dates are first turned into milliseconds
     * followed by "L", so new Date(1500) becomes "1500L".
     */
    protected static String buildKey(Object... strings) {
        return StringUtils.join(convertDates(strings), ":");
    }

    /**
     * Writes into a new array and leaves the caller's varargs array untouched. Objects other than
     * Date are passed through as they are.
     */
    private static Object[] convertDates(Object[] objects) {
        Object[] target = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            Object o = objects[i];
            if (o instanceof Date) {
                o = ((Date) o).getTime() + "L";
            }
            target[i] = o;
        }
        return target;
    }

    /**
     * Adds the active session's key so the same request made in different sessions gets a
     * different tag.
     */
    protected String appendSessionKey(String tag) {
        return tag + ":" + connectionManager.getSessionStore().getAccount().computeHash();
    }

}
