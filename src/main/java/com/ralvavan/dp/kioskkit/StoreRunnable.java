/*
 * Requests one source of an issue from the connection and has a StoreCallback that points back to
 * this runnable handle the reply. StoreTask later reads this runnable's controller, issue,
 * sourceId and listener fields.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.model.Issue;

class StoreRunnable implements Runnable {

    final KioskKitController controller;
    final Issue issue;
    final String sourceId;
    final IssueReadyListener listener;

    StoreRunnable(KioskKitController controller, Issue issue, String sourceId, IssueReadyListener listener) {
        this.controller = controller;
        this.issue = issue;
        this.sourceId = sourceId;
        this.listener = listener;
    }

    @Override
    public void run() {
        controller.connection.requestSource(issue.getId(), sourceId, new StoreCallback(this));
    }
}
