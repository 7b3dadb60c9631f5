/*
 * Receives the downloader's full issue list each time it sends a notification.
 */
package com.ralvavan.dp.kioskwidgets.download;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface IssueListListener {
    void onIssuesUpdated(List<IssueKiosk> issues);
}
