/*
 * Wraps the account service's logout and, once its callback's onCancelError fires, clears the
 * three managers before passing the error to the caller. All four collaborators are injected
 * through set-once setters and must be present before logout is called.
 */
package com.ralvavan.dp.kioskwidgets.services.session;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.result.CancelErrorCallback;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;

public class SessionServiceImpl implements SessionService {

    private KioskConnectionApi accountService;
    private IssueService issueManager;
    private com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader subscriptionManager;
    private IssueSource titleManager;

    public SessionServiceImpl() {
    }

    @Override
    public void setAccountService(KioskConnectionApi accountService) {
        // First call wins; later calls keep the stored service and only print a stack trace, and a
        // null argument leaves the slot open.
        if (this.accountService == null) {
            this.accountService = accountService;
        } else {
            new RuntimeException("KioskKit Account Service " + this.accountService.getClass() + " has already been set. Set this service only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setIssueManager(IssueService issueManager) {
        // Same set-once rule as setAccountService.
        if (this.issueManager == null) {
            this.issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + this.issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setSubscriptionManager(com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader subscriptionManager) {
        // Same set-once rule as setAccountService.
        if (this.subscriptionManager == null) {
            this.subscriptionManager = subscriptionManager;
        } else {
            new RuntimeException("KioskKit Subscription Manager " + this.subscriptionManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(IssueSource titleManager) {
        // Same set-once rule as setAccountService.
        if (this.titleManager == null) {
            this.titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + this.titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void logout(final LogoutCallback callback) {
        // accountService must be set and callback must not be null, because both are used without
        // checks.
        accountService.logout(new CancelErrorCallback() {

            @Override
            public void onCancelError(ConnectionError error) {
                // The managers are cleared before the caller hears back, so the callback runs
                // after refresh, cancelDownloads and resume.
                clearManagers();
                callback.onError(error);
            }

        });
    }

    private void clearManagers() {
        // All three managers must be set, since each is called without a null check; an exception
        // in one skips the calls after it and the caller's callback.
        subscriptionManager.refresh();
        issueManager.cancelDownloads();
        titleManager.resume();
    }

}
