package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

/**
 * Provides callback for a single Issue object.
 */
public interface IssueReadyListener {
    /**
     * Unlike IssueListener, this passes a Source rather than a SourceInfo.
     */
    void onIssueReady(Issue issue, Source source, ConnectionError error);
}
