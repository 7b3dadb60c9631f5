/*
 * Callback for loading either one issue or a list of issues, each delivered with a connection
 * error argument.
 */
package com.ralvavan.storekit.listeners;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface IssueLoadListener {

    void onIssueLoaded(IssueKiosk issue, ConnectionError error);

    void onIssuesListLoaded(List<IssueKiosk> issues, ConnectionError error);
}
