/*
 * Callback that receives the loaded sub-category featured items together with any connection
 * error.
 */
package com.ralvavan.storekit.listeners;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem2;

import java.util.List;

public interface CategoryListListener {

    void onSubCategoriesLoaded(List<FeaturedItem2> featuredItems, ConnectionError error);
}
