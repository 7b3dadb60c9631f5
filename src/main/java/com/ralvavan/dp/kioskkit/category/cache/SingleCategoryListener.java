/*
 * Forwards the result of one category load to its SingleCategoryCallback. The original request
 * flags are always kept, since this listener receives no result flags to merge.
 */
package com.ralvavan.dp.kioskkit.category.cache;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.CategoryItemListener;
import com.ralvavan.dp.kioskkit.model.Category;

class SingleCategoryListener implements CategoryItemListener {

    final SingleCategoryCallback callback;
    final int requestFlags;

    SingleCategoryListener(SingleCategoryCallback callback, int requestFlags) {
        this.callback = callback;
        this.requestFlags = requestFlags;
    }

    @Override
    public void onCategoryLoaded(Category extra, ConnectionError error) {
        callback.deliver(extra, requestFlags, error);
    }

    /**
     * Updates after the load are ignored; only onCategoryLoaded delivers.
     */
    @Override
    public void onCategoryUpdated(Category extra, ConnectionError error) {

    }
}
