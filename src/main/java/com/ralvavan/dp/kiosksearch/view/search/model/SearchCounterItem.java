/*
 * Value item for the search list carrying a hit count, the query and the plural resource used to
 * label the count. Equality and hashing use all three fields.
 */
package com.ralvavan.dp.kiosksearch.view.search.model;

import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;

import es.rba.historianationalgeographic.android.R;

public class SearchCounterItem implements SearchItem {

    private int count;
    private String query;
    private int labelResId;

    public SearchCounterItem(int count, String query) {
        // Defaults the label to the search-results plural.
        this(count, query, R.plurals.search_results);
    }

    public SearchCounterItem(int count, String query, int labelResId) {
        this.count = count;
        this.query = query;
        this.labelResId = labelResId;
    }

    public int getCount() {
        return count;
    }

    public String getQuery() {
        return query;
    }

    public int getLabelResId() {
        return labelResId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchCounterItem that = (SearchCounterItem) o;

        if (count != that.count)
            return false;
        if (labelResId != that.labelResId)
            return false;
        return !(query != null ? !query.equals(that.query) : that.query != null);

    }

    @Override
    public int hashCode() {
        int result = count;
        result = 31 * result + (query != null ? query.hashCode() : 0);
        result = 31 * result + labelResId;
        return result;
    }

    @Override
    public String getId() {
        // The label resource is left out of the id: count 12 with query "rome" gives
        // "SearchCounterItem_12_rome" whatever the label. A null query appears as "null".
        return "SearchCounterItem_" + count + "_" + query;
    }
}
