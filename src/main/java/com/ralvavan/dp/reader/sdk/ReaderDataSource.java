/*
 * Gives access to data items by entity type and notifies registered listeners when items load, are
 * added, removed or updated. Each item has an id, a title and a location.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.util.Collection;

/**
 * Source of the data items of the reader content, with listeners for their changes.
 */
public interface ReaderDataSource extends ReaderObservable {

    @NonNull
    Collection<DataItem> getItems(@NonNull String entityType);

    void addListener(@NonNull DataListener listener);

    void removeListener(@NonNull DataListener listener);

    interface DataListener {
        @UiThread
        void onItemsLoaded(@NonNull Collection<DataItem> dataItems);

        @UiThread
        void onItemAdded(@NonNull DataItem dataItem);

        @UiThread
        void onItemRemoved(@NonNull DataItem dataItem);

        @UiThread
        void onItemUpdated(@NonNull DataItem dataItem);
    }

    interface DataItem {
        int getId();

        @NonNull
        String getTitle();

        @NonNull
        Location getLocation();
    }
}
