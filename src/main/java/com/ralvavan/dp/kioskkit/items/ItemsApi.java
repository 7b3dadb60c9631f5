/*
 * Declares the operations for loading, filtering, searching, opening and downloading kiosk issues,
 * all answering through callbacks rather than return values. Most lookups take a pid, and paged
 * calls take an offset and count.
 */
package com.ralvavan.dp.kioskkit.items;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.model.filter.Filter2;
import com.ralvavan.dp.connection.model.filter.SortOrder;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;
import java.util.Map;

/**
 * Loads, searches, opens and downloads kiosk items.
 */
public interface ItemsApi {

    //region items

    void loadItems(int pid, int offset, int count, @Nullable Map<String, Object> keys, @NonNull ResultCallback<List<Issue>> resultCallback);

    /**
     * filter, sortOrder and keys may each be null, while the result callback must be given.
     */
    void loadFilteredItems(int pid,
                           int offset,
                           int count,
                           @Nullable Map<String, Object> keys,
                           @Nullable Filter2 filter,
                           @Nullable SortOrder sortOrder,
                           @NonNull ResultCallback<List<Issue>> resultCallback);

    /**
     * Loads issues for a prebuilt category query instead of separate paging arguments.
     */
    void loadItemsByRequest(int pid, IssueCategoryQuery query, @NonNull ResultCallback<List<Issue>> resultCallback);

    //endregion

    //region item

    void openItem(@NonNull Context context, @NonNull Issue item, @Nullable Map<String, Object> keys, @Nullable TextListener callback);

    /**
     * resourcesPath is required, and the ready listener may be null.
     */
    void downloadItem(@NonNull Issue item, @NonNull String resourcesPath, @Nullable IssueReadyListener callback);

    /**
     * Sets a true or false flag on the given issue; neither argument may be null.
     */
    void setItemFlag(@NonNull final Issue issue, final boolean value);

    //endregion

    //region search

    void searchItems(@NonNull String query, int offset, int count, int pid, @NonNull ResultCallback<List<Issue>> resultCallback);

    void loadItemDetails(@NonNull String itemId, int pid, @NonNull ResultCallback<Issue> resultCallback);

    void loadItemsByIds(@NonNull List<String> itemIds, int pid, @NonNull ResultCallback<List<Issue>> resultCallback);

    /**
     * Takes no arguments, so it applies to requests in general rather than to one call.
     */
    void cancelRequests();

    /**
     * Unlike searchItems, this variant takes no offset or count.
     */
    void searchItemsByTitle(@NonNull String query, int pid, @NonNull ResultCallback<List<Issue>> resultCallback);

    //endregion

    void clearCache();

    void refresh();

}
