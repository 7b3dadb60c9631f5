/*
 * Declares asynchronous loading of an issue together with its title, with the result delivered
 * through IssueCallback, plus set-once injection of the issue service and issue source.
 */
package com.ralvavan.dp.kioskwidgets.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public interface IssueLoading {

    void loadIssue(String id, IssueCallback callback);

    void setIssueManager(IssueService issueManager);

    void setTitleManager(IssueSource titleManager);

    interface IssueCallback {
        void onResult(IssueKiosk issue, Title kioskItem, ConnectionError error);
    }
}
