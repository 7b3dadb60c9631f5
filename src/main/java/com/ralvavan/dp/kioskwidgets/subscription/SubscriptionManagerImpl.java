/*
 * Restores earlier purchases through a listener registry and reports progress to the caller. A
 * restore that ends with NoError marks the user subscribed, resets the shared collaborators and
 * notifies listeners. The four collaborators come through set-once setters and must be in place
 * before restore runs. Once subscribed, subscribe gives one onSubscribed per key. Notified
 * listeners that are also callbacks get their keys recorded.
 */
package com.ralvavan.dp.kioskwidgets.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.PurchaseResultListener;
import com.ralvavan.dp.kioskkit.listener.registry.ListenerRegistry;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.store.inapp.model.RestoredItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionManagerImpl implements SubscriptionApi {

    private CopyOnWriteArrayList<SubscriptionListener> listeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> keys = new CopyOnWriteArrayList<>();
    /**
     * Turned on only by a restore that finishes with NoError; never turned off here.
     */
    private boolean subscribed = false;

    private IssueService issueManager;
    private com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader subscriptionManager;
    private IssueSource titleManager;
    private ListenerRegistry restoreService;
    /**
     * Extra data of each item reported during the current restore.
     */
    private List<String> restoredKeys = new ArrayList<>();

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
    public void setSubscriptionManager(com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader subscriptionManager) {
        if (this.subscriptionManager == null) {
            this.subscriptionManager = subscriptionManager;
        } else {
            new RuntimeException("KioskKit Subscription Manager " + this.subscriptionManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setRestoreService(ListenerRegistry restoreService) {
        if (this.restoreService == null) {
            this.restoreService = restoreService;
        } else {
            new RuntimeException("KioskKit Restore Service " + this.restoreService.getClass() + " has already been set. Set this service only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void restore(final RestoreListener listener) {
        // Each call empties the keys and registers another listener. This code never unregisters
        // listeners from earlier calls.
        restoredKeys.clear();
        restoreService.addListener(new PurchaseResultListener() {
            @Override
            public void onPurchaseResult(RestoredItem item, int i, int i1, ConnectionError connectionError) {
                restoredKeys.add(item.getExtraData());
                // The index is shifted to one-based: i = 0 of i1 = 5 is reported as (false, 1, 5).
                listener.onRestoreProgress(false, i + 1, i1);
            }

            @Override
            public void onPurchasesLoaded(List<RestoredItem> list, ConnectionError connectionError) {
                // A null list counts as zero items.
                int value = list != null ? list.size() : 0;
                listener.onItemRestored(value, connectionError);
            }

            @Override
            public void onItemPurchased(RestoredItem restoredItem, int i, int i1) {
                listener.onRestoreProgress(true, i + 1, i1);
            }

            @Override
            public void onPurchaseFailed(ConnectionError error) {
                // The caller always hears the outcome; the steps below run only for NoError.
                listener.onRestoreComplete(error);
                if (error.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                    // The page load's result is ignored.
                    issueManager.loadIssuesPaged(259, -1, -1, null, new ResultCallback<List<IssueKiosk>>() {
                        @Override
                        public void onResult(@Nullable List<IssueKiosk> item, int flags, @NonNull ConnectionError error) {
                        }
                    });
                    subscribed = true;
                    // clearState empties the keys before notifyError records the keys of the
                    // notified listeners.
                    clearState();
                    notifyError(error);
                }
            }
        });
    }

    @Override
    public List<String> getRestoredKeys() {
        // Returns the live list, so callers see later additions and the clear at the next restore.
        return restoredKeys;
    }

    @Override
    public void addListener(SubscriptionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(SubscriptionListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private void notifyError(ConnectionError error) {
        for (SubscriptionListener listener : listeners) {
            listener.onError(error);
            if (listener instanceof SubscriptionCallback) {
                addSubscriptionKey((SubscriptionCallback) listener);
            }
        }
    }

    @Override
    public void subscribe(SubscriptionCallback callback) {
        // Example: after a successful restore, key "a" fires once, and a repeat does nothing until
        // the keys are cleared. A registered listener's key is recorded again during notification,
        // so that listener stays silent here.
        if (subscribed && addSubscriptionKey(callback)) {
            callback.onSubscribed();
        }
    }

    /**
     * Returns true only for a new key, recording it as it goes.
     */
    private boolean addSubscriptionKey(SubscriptionCallback callback) {
        boolean ret = false;
        String key = callback.getKey();
        if (!keys.contains(key)) {
            keys.add(key);
            ret = true;
        }
        return ret;
    }

    private void clearState() {
        subscriptionManager.refresh();
        issueManager.cancelDownloads();
        titleManager.resume();
        keys.clear();
    }
}
