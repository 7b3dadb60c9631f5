/*
 * Gives TitleRequester's title requests the fetch names that callers use. Each method hands its
 * flags, tag, arguments and callback straight to the inherited request, so the callback hears that
 * request's result and error as they come.
 */
package com.ralvavan.dp.connection.network.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.issues.TitleRequester;
import com.ralvavan.dp.connection.model.Publication2;

import java.util.List;

/**
 * The title requests under the names the ConnectionHelper calls: a page of titles and one title.
 */
public class PublicationRequester extends TitleRequester {

    public PublicationRequester(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    public void fetchPublications(int requestFlags, @Nullable Object requestTag,
                                  @Nullable List<String> titleIdentifiers, boolean hasPurchases,
                                  int offset, int limit, @NonNull ResultCallback<List<Publication2>> callback) {
        // In this call limit comes before offset, the reverse of this method's own parameter
        // order; keep the pair matched if either signature changes.
        getTitles(requestFlags, requestTag, titleIdentifiers, hasPurchases, limit, offset, callback);
    }

    public void fetchPublication(int requestFlags, @Nullable Object requestTag, @NonNull String titleId,
                                 @NonNull ResultCallback<Publication2> callback) {
        // A single title by its id; the callback gets the one Publication2 that the inherited
        // request produces.
        getTitle(requestFlags, requestTag, titleId, callback);
    }
}
