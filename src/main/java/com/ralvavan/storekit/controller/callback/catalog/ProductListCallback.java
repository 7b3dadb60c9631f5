/*
 * Delivers the titles that were found plus the ids that matched nothing, or an error.
 */
package com.ralvavan.storekit.controller.callback.catalog;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface ProductListCallback extends ErrorOnlyCallback {

    void onEntries(List<Title> entries, List<String> notFoundIds);

}
