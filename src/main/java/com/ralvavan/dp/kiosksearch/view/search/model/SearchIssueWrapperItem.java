/*
 * Wraps one page hit as a search-list item. The hit's deeplink serves as both its id and its hash
 * source, while equality is delegated to the hit itself.
 */
package com.ralvavan.dp.kiosksearch.view.search.model;

import com.ralvavan.dp.connection.model.search.PageSearchResult;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;

public class SearchIssueWrapperItem implements SearchItem {

    private PageSearchResult.PageHit issue;

    public SearchIssueWrapperItem(PageSearchResult.PageHit issue) {
        this.issue = issue;
    }

    public PageSearchResult.PageHit getIssue() {
        return issue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchIssueWrapperItem that = (SearchIssueWrapperItem) o;

        return !(issue != null ? !issue.equals(that.issue) : that.issue != null);

    }

    @Override
    public int hashCode() {
        // A null hit hashes to 0, but getId requires a non-null hit.
        return issue != null ? issue.getDeeplink().hashCode() : 0;
    }

    @Override
    public String getId() {
        // The deeplink string is the identity the list uses for this item.
        return issue.getDeeplink();
    }

}
