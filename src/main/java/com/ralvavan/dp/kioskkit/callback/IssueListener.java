package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * Provides callback for a single Issue object.
 */
public interface IssueListener {
    /**
     * Passes the issue together with its SourceInfo and any connection error.
     */
    void onIssueLoaded(Issue issue, SourceInfo sourceInfo, ConnectionError error);
}
