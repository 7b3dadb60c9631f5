/*
 * Holds the issues for one pager page; getIssues returns the stored list reference.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public class IssuePagerModel {

    private List<IssueKiosk> issues;

    public List<IssueKiosk> getIssues() {
        return issues;
    }
}
