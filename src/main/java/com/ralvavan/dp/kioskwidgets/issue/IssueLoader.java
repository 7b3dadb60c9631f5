/*
 * Loads an issue and then its title bundle, and hands both to one callback. Either lookup may
 * report more than once. Each stage remembers the last non-null item and forwards only results
 * whose flags lack bit 0x10000.
 */
package com.ralvavan.dp.kioskwidgets.issue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class IssueLoader implements IssueLoading {

    private IssueService issueManager;
    IssueSource titleManager;

    @Override
    public void setIssueManager(IssueService issueManager) {
        if (this.issueManager == null) {
            this.issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + this.issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(IssueSource titleManager) {
        if (this.titleManager == null) {
            this.titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + this.titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void loadIssue(String id, final IssueCallback callback) {
        issueManager.loadIssue(id, 259, new ResultCallback<IssueKiosk>() {

            // Kept across repeated results, so a later result with a null item still uses the
            // issue seen earlier.
            IssueKiosk issue;

            @Override
            public void onResult(@Nullable IssueKiosk item, int flags, @NonNull ConnectionError error) {
                if (item != null) {
                    this.issue = item;
                }

                // Example: onResult(A, 0x10000) stores A and stops; a later onResult(null, 0)
                // finds A and starts the title lookup. Each such result starts a new lookup.
                if (this.issue != null && (flags & 0x10000) == 0) {
                    titleManager.loadIssue(this.issue.getTitleBundleId(), 259, new ResultCallback<Title>() {

                        Title kioskItem;

                        @Override
                        public void onResult(@Nullable Title item, int flags, @NonNull ConnectionError error) {
                            if (item != null) {
                                kioskItem = item;
                            }
                            // kioskItem stays null if no title has arrived. The error passed on is
                            // the title lookup's error, not the issue lookup's.
                            if ((flags & 0x10000) == 0 && callback != null) {
                                callback.onResult(issue, kioskItem, error);
                            }
                        }
                    });
                } else if ((flags & 0x10000) == 0) {
                    if (callback != null) {
                        callback.onResult(null, null, error);
                    }
                }
            }
        });
    }
}
