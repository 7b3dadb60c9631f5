/*
 * Fetches the featured entries stored under a given key for a given locale and turns each reply
 * entry into an ItemInfo. getFeaturedItems sends the key and forcedLocale inside the encoded
 * "data" parameters and queues a network-forced request on the core URL. On success the caller
 * gets one ItemInfo per entry; on failure handleError runs and the caller receives null with the
 * error.
 */
package com.ralvavan.dp.connection.issues;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeaturedItemsService extends BaseConnection {

    /**
     * Kept from construction so that each ItemInfo built in the response callback receives it.
     */
    private Context context;

    public FeaturedItemsService(@NonNull ConnectionManager connectionManager, @NonNull Context context) {
        super(connectionManager);
        this.context = context;
    }

    public void getFeaturedItems(final int flags, @Nullable final Object payload, @NonNull final String key, @NonNull final String forcedLocale,  @NonNull final ResultCallback<List<ItemInfo>> callback) {

        final var responseCallback = new MapRequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {

                final var params = FeaturedItemsService.this.buildAuthenticatedParams();
                params.put("key", key);
                params.put("forcedLocale", forcedLocale);

                final String data = FeaturedItemsService.this.encodeParams(params);

                final var body = FeaturedItemsService.this.buildParams(RequestType.FEATURED_ITEM_GET);
                body.put("data", data);

                return body;
            }

            @Override
            public void onResponse(int status, Map<String, Object> data) {

                final List items = new ArrayList<>();
                // A reply without "entries" falls back to an empty list, so the caller then gets
                // an empty list rather than null; each ItemInfo also receives the requested key
                // alongside its entry map.
                final var entries = CollectionsUtils.optMapListFromMap(data, "entries", new ArrayList<>());

                for (Map<String, Object> entry : entries) {
                    items.add(new ItemInfo(context, key, entry));
                }

                callback.onResult(items, status, ConnectionError.noError);
            }

            @Override
            public void onError(int status, ConnectionError error) {

                FeaturedItemsService.this.handleError(error);
                callback.onResult(null, status, error);
            }
        };

        final var baseUrl = connectionManager.getConfig().getCoreUrl();
        // The tag combines the key and the locale, so requests for different keys or locales carry
        // different tags.
        final var tag = buildKey("getFeaturedItems", key, forcedLocale);
        final SourceRequest<?, ?> request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(responseCallback)
                .setTag(tag)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(request);
    }
}
