/*
 * Mutable search-list item holding the issue and cover aspect ratio that the header view binds.
 * Equality uses both fields, while the id is a fixed string.
 */
package com.ralvavan.dp.kiosksearch.view.search.model;

import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class SearchHeaderItem implements SearchItem {

    private IssueKiosk issue;
    private float coverRatio;

    public void setIssue(IssueKiosk issue) {
        this.issue = issue;
    }

    public void setCoverRatio(float coverRatio) {
        this.coverRatio = coverRatio;
    }

    public IssueKiosk getIssue() {
        return issue;
    }

    public float getCoverRatio() {
        return coverRatio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchHeaderItem that = (SearchHeaderItem) o;

        // Float.compare treats 0.0f and -0.0f as different and NaN as equal to itself.
        if (Float.compare(that.coverRatio, coverRatio) != 0)
            return false;
        return !(issue != null ? !issue.equals(that.issue) : that.issue != null);

    }

    @Override
    public int hashCode() {
        int result = issue != null ? issue.hashCode() : 0;
        // Both zeros hash to 0, since -0.0f == +0.0f numerically.
        result = 31 * result + (coverRatio != +0.0f ? Float.floatToIntBits(coverRatio) : 0);
        return result;
    }

    @Override
    public String getId() {
        // Every header item shares this id, so a list holds it as a single identity.
        return "SearchHeaderItem";
    }

}
