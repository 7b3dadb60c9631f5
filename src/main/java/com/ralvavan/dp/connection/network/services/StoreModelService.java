/*
 * Gives StoreModelRequester's requests the fetch names that callers use: one store model for a key
 * and locale, or every localization of a key. Each method passes its arguments and callback on
 * unchanged, so results and errors come from the inherited requests.
 */
package com.ralvavan.dp.connection.network.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.issues.StoreModelRequester;
import com.ralvavan.dp.connection.model.storeelement.StoreModelInfo;

import java.util.List;
import java.util.Locale;

/**
 * The store model requests under the names the ConnectionHelper calls: the store model of a key
 * and locale, and the list of its localizations.
 */
public class StoreModelService extends StoreModelRequester {

    public StoreModelService(@NonNull ConnectionManager connectionManager, @NonNull Context context) {
        // The Context goes only to the parent constructor.
        super(connectionManager, context);
    }

    public void fetchStoreModel(int requestFlags, @Nullable Object requestTag, @NonNull String key,
                                @Nullable Locale locale, @NonNull ResultCallback<StoreModelInfo> callback) {
        // The locale may be null and is passed on as it is.
        getStoreModel(requestFlags, requestTag, key, locale, callback);
    }

    public void fetchStoreModelList(int requestFlags, @Nullable Object requestTag, @NonNull String key,
                                    @NonNull ResultCallback<List<StoreModelInfo>> callback) {
        // No locale is needed here because the list covers every localization of the key.
        getStoreModelLocalizations(requestFlags, requestTag, key, callback);
    }
}
