/*
 * Downloads or refreshes an issue by id. Both calls report to the same callback type, which
 * receives the resulting IssueKiosk together with a connection error.
 */
package com.ralvavan.storekit.controller.service;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public interface IssueDownloader {
    interface DownloadCallback {
        void onResult(IssueKiosk issueKiosk, ConnectionError error);
    }

    void downloadIssue(String issueId, DownloadCallback downloadCallback);

    void refreshIssue(String issueId, DownloadCallback downloadCallback);
}
