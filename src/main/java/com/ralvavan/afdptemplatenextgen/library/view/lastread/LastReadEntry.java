/*
 * Pairs a last-read issue with a label string, which the item view parses as a date. Equality and
 * hashing use both fields, so two entries for the same issue with different labels are distinct.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class LastReadEntry {

    private String label;
    private IssueKiosk issue;

    public LastReadEntry(IssueKiosk issue) {
        this.issue = issue;
    }

    public IssueKiosk getIssue() {
        return issue;
    }

    public String getKey() {
        return issue != null ? issue.getId() : null + getLabel();
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LastReadEntry that = (LastReadEntry) o;

        // Null-aware comparison: two null issues match, and labels are compared through the
        // getter.
        return (issue != null ? issue.equals(that.issue) : that.issue == null)
                && (getLabel() != null ? getLabel().equals(that.getLabel()) : that.getLabel() == null);
    }

    @Override
    public int hashCode() {
        // Sums the two hashes, using 0 for a null field, over the same fields equals compares.
        int result = issue != null ? issue.hashCode() : 0;
        result = result + (getLabel() != null ? getLabel().hashCode() : 0);
        return result;
    }
}
