/*
 * Cell item wrapping an IssueKiosk and identified by the issue id; it keeps CellItem's equality,
 * so the wrapped issue object itself is never compared.
 */
package com.ralvavan.storekit.details.items;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class IssueItem extends CellItem {

    protected IssueKiosk issue;

    public IssueItem(IssueKiosk issue) {

        super(issue.getId());
        this.issue = issue;
        this.identifier = issue.getId();
    }

    public IssueKiosk getIssue() {
        return issue;
    }
}
