/*
 * Callback for a loaded shelf, passing its id, name, featured items and error, all annotated
 * non-null, so the error is inspected rather than null-checked.
 */
package com.ralvavan.dp.kioskkit.callback;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem2;

import java.util.List;

public interface ShelfListener {
    void onShelfLoaded(@NonNull String shelfId,
                       @NonNull String shelfName,
                       @NonNull List<FeaturedItem2> featuredItemList,
                       @NonNull ConnectionError error);
}
