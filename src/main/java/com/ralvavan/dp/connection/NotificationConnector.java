/*
 * Sends three notification requests to the core URL from the portal settings: subscribe with a
 * push token and title filter, a location update, and unsubscribe. Each one builds a listener
 * whose getBody puts authenticated params into a map, encodes that map into one "data" string, and
 * wraps it in a body tagged with the request type. Each request forces the network and is queued
 * on ConnectionManager. Results go back with a null value, as noError on success or after
 * handleError on failure. Subscribing also records in DeviceInfo whether any titles were given.
 */
package com.ralvavan.dp.connection;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.issues.BaseConnection;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;

import java.util.List;
import java.util.Map;

/**
 * Notification Connector.
 */
public class NotificationConnector extends BaseConnection {

    /**
     * The shared DeviceInfo from ConnectionManager; subscribing changes its persisted newsstand
     * flag.
     */
    private DeviceInfo deviceInfo;

    public NotificationConnector(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
        this.deviceInfo = connectionManager.getDeviceInfo();
    }

    /**
     * Subscribe to push notifications
     */
    public void subscribeToNotifications(@NonNull final String notificationToken,
                                         @Nullable final List<String> titles,
                                         @NonNull final ResultCallback<Void> callback) {

        // getBody, not this method, builds the params and updates the newsstand flag.
        MapRequestBuilder.MapRequestCallback listener = new MapRequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {

                String titlesString;
                // A null or empty list sends a fixed sentinel filter and marks the device as not
                // newsstand compatible.
                if (titles == null || titles.isEmpty()) {
                    titlesString = "[\"_title_filter_!NONE!\"]";
                    deviceInfo.setNewsstandCompatible(false);
                } else {
                    String titlesListString = "[";

                    // Builds a JSON-like array text by hand, so ["a","b"] becomes ["a", "b"] with
                    // a comma and space between items.
                    for (int i = 0; i < titles.size(); i++) {
                        titlesListString += "\"" + titles.get(i) + "\"";

                        if (i < titles.size() - 1) {
                            titlesListString += ", ";
                        }
                    }

                    titlesListString += "]";

                    titlesString = titlesListString;
                    deviceInfo.setNewsstandCompatible(true);
                }

                // The titles go out as one string, not as a list value.
                Map<String, Object> params = buildAuthenticatedParams();
                params.put("titles", titlesString);
                params.put("notificationToken", notificationToken);
                // Sends the current device details, including the newsstand flag just set above.
                params.put("deviceInformation", deviceInfo.toRequestMap());
                // The inner params are encoded into a single "data" string, and the outer body
                // from buildParams carries the request type.
                String data = encodeParams(params);

                Map<String, Object> body = buildParams(RequestType.NOTIFICATION_SUBSCRIBE);
                body.put("data", data);
                return body;
            }

            @Override
            public void onResponse(int account, Map<String, Object> response) {
                // The response content is not used; only success is reported.
                callback.onResult(null, account, ConnectionError.noError);
            }

            @Override
            public void onError(int account, ConnectionError error) {
                // handleError runs before the caller is told, so any shared error handling has
                // taken effect when the callback runs.
                handleError(error);

                callback.onResult(null, account, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The cache key combines the operation name, the token and the titles.
        String key = buildKey("subscribeToNotifs", notificationToken, titles);

        // setForceNetwork(true) asks for a network call regardless of what the cache holds under
        // the key.
        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(listener)
                .setCacheKey(key)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Update the user's location in order to receive location based notifications.
     */
    public void updateLocation(@Nullable final Location location,
                               @NonNull final ResultCallback<Void> callback) {

        MapRequestBuilder.MapRequestCallback listener = new MapRequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> params = buildAuthenticatedParams();

                // A null location sends empty strings for both coordinates instead of leaving the
                // keys out.
                if (location != null) {
                    params.put("long", location.getLongitude());
                    params.put("lat", location.getLatitude());
                } else {
                    params.put("long", "");
                    params.put("lat", "");
                }

                String data = encodeParams(params);

                Map<String, Object> body = buildParams(RequestType.NOTIFICATION_LOCATION_UPDATE);
                body.put("data", data);
                return body;
            }

            @Override
            public void onResponse(int account, Map<String, Object> response) {
                callback.onResult(null, account, ConnectionError.noError);
            }

            @Override
            public void onError(int account, ConnectionError error) {
                handleError(error);

                callback.onResult(null, account, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The key includes the location, so each position gets its own key.
        String key = buildKey("updateNotifsLocation", location);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(listener)
                .setCacheKey(key)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Unsubscribe from push notifications
     */
    public void unsubscribeFromNotifications(@NonNull final ResultCallback<Void> callback) {

        MapRequestBuilder.MapRequestCallback listener = new MapRequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {
                // Sends only the authenticated params, with no extra fields.
                Map<String, Object> params = buildAuthenticatedParams();
                String data = encodeParams(params);

                Map<String, Object> body = buildParams(RequestType.NOTIFICATION_UNSUBSCRIBE);
                body.put("data", data);
                return body;
            }

            @Override
            public void onResponse(int account, Map<String, Object> response) {
                callback.onResult(null, account, ConnectionError.noError);
            }

            @Override
            public void onError(int account, ConnectionError error) {
                handleError(error);

                callback.onResult(null, account, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The key depends only on the operation name.
        String key = buildKey("unsubscribeToNotifs");

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(listener)
                .setCacheKey(key)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }
}
