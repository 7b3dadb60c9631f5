/*
 * Declares subscription handling: restoring earlier purchases with progress reports, reading the
 * restored keys, error listeners, a once-per-key subscribed signal, and set-once injection of four
 * collaborators.
 */
package com.ralvavan.dp.kioskwidgets.subscription;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.registry.ListenerRegistry;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.keyed.KeyedItem;

import java.util.List;

public interface SubscriptionApi {

    void addListener(SubscriptionListener listener);
    void removeListener(SubscriptionListener listener);
    void restore(RestoreListener listener);
    List<String> getRestoredKeys();
    void subscribe(SubscriptionCallback callback);

    interface SubscriptionListener {
        void onError(ConnectionError error);
    }

    /**
     * The key lets the implementation signal each subscriber once between resets.
     */
    interface SubscriptionCallback extends KeyedItem {
        void onSubscribed();
    }

    void setIssueManager(IssueService issueManager);

    void setSubscriptionManager(com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader subscriptionManager);

    void setTitleManager(IssueSource titleManager);

    void setRestoreService(ListenerRegistry restoreService);
}
