/*
 * Callback through which the presenter hands recent-search items to the view.
 */
package com.ralvavan.dp.kiosksearch.presenter;

import com.ralvavan.dp.kioskkit.model.recent.RecentSearchItem;

import java.util.List;

public interface SearchResultsCallback
{
    void onResults(List<RecentSearchItem> searchResults);
}
