/*
 * Marker item for the search list. Because its id is a constant string, every instance is equal to
 * every other and has the same hash.
 */
package com.ralvavan.dp.kiosksearch.view.search.model;

import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;

public class SearchLimitReachItem implements SearchItem {

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchLimitReachItem that = (SearchLimitReachItem) o;

        // getId never returns null, so this reduces to comparing two equal constants.
        return !(getId() != null ? !getId().equals(that.getId()) : that.getId() != null);

    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }

    @Override
    public String getId() {
        return "SearchLimitReachItem";
    }
}
