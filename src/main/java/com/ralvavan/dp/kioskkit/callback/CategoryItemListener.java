/*
 * Callbacks for a single Category, one for a first load and one for an update, each passing an
 * error.
 */
package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

public interface CategoryItemListener {
    void onCategoryLoaded(Category category, ConnectionError error);
    void onCategoryUpdated(Category category, ConnectionError error);
}
