/*
 * Logs the user out; the implementation then clears the issue, subscription and title managers
 * injected through the setters. The outcome reaches the caller only through
 * LogoutCallback.onError.
 */
package com.ralvavan.dp.kioskwidgets.services.session;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;

public interface SessionService {

    void setAccountService(KioskConnectionApi accountService);
    void setIssueManager(IssueService issueManager);
    void setSubscriptionManager(com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader subscriptionManager);
    void setTitleManager(IssueSource titleManager);

    void logout(LogoutCallback callback);

    interface LogoutCallback {

        void onError(ConnectionError error);
    }

}
