/*
 * Runs issue downloads through the subscription loader and records each stage as a numeric status
 * through the store element builder. Results go to the caller and then to registered listeners.
 * The three collaborators arrive through set-once setters, and all must be set before a download,
 * since every path dereferences them. After any download has finished, requestDownload gives one
 * onDownloadFinished per key. A successful download resets the collaborators and empties the key
 * list, so keys can fire again.
 */
package com.ralvavan.dp.kioskwidgets.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.item.ItemSelectListener;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssueDownloadManager implements DownloadApi {

    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keys of completion callbacks already signalled since the last successful download.
     */
    private CopyOnWriteArrayList<String> keys = new CopyOnWriteArrayList<>();
    /**
     * Set by the first result of either outcome and never reset here.
     */
    private boolean completed = false;
    private IssueService issueManager;
    private com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader subscriptionManager;
    private IssueSource titleManager;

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
    public void downloadIssue(final Product2 product, final String issueId, final String issueState, final DownloadListener listener) {

        // Status 10 is written before the request, so it exists even if no result arrives.
        saveIssueState(product, issueId, 10, issueState);
        subscriptionManager.downloadIssue(product, issueId, new ItemSelectListener() {
            @Override
            public void onItemSelected(@Nullable Product2 action, @Nullable String extra, @NonNull PurchaseState state) {
                // Success records 11 then 18 and resets shared state; any other state records 12.
                if (PurchaseState.SUCCESS.equals(state)) {
                    saveIssueState(action, extra, 11, issueState);
                    saveIssueState(action, extra, 18, issueState);
                    // Runs before notifying, so notifyDownloadResult re-adds the keys of
                    // registered completion callbacks to an emptied list.
                    clearState();
                } else {
                    saveIssueState(action, extra, 12, issueState);
                }
                // Also set on failure, so requestDownload answers after a failed download too.
                completed = true;
                // The per-call listener is told first and must not be null.
                listener.onDownloadResult(action, extra, state);
                notifyDownloadResult(action, extra, state);
            }
        });
    }

    @Override
    public void downloadIssueById(final String issueId, final String issueState, final DownloadListener downloadListener) {

        // Unlike downloadIssue, status 10 is written only when the loader's callback arrives, just
        // before the result codes.
        subscriptionManager.removeIssue(issueId, new ItemSelectListener() {
            @Override
            public void onItemSelected(@Nullable final Product2 action, @Nullable final String extra, @NonNull PurchaseState state) {
                saveIssueState(action, extra, 10, issueState);
                if (PurchaseState.SUCCESS.equals(state)) {
                    saveIssueState(action, extra, 11, issueState);
                    saveIssueState(action, extra, 18, issueState);
                    clearState();
                } else {
                    saveIssueState(action, extra, 12, issueState);
                }
                completed = true;
                downloadListener.onDownloadResult(action, extra, state);
                notifyDownloadResult(action, extra, state);
            }
        });
    }

    /**
     * Looks up the product's titles and, inside that callback, applies one store element carrying
     * the titles, the product, its SKU, the issue state text and the status. The write is
     * therefore asynchronous. A null product records nothing.
     */
    public void saveIssueState(@Nullable Product2 action, @Nullable String issueId, int state, String issueState) {
        if (action != null) {
            titleManager.loadIssuesByIds(action.getTitleIds(), 1, false, 0, 0, new ResultCallback<List<Title>>() {
                @Override
                public void onResult(@Nullable List<Title> items, int flags, @NonNull ConnectionError error) {
                    StoreElementBuilder builder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
                    builder.apply(builder.item()
                            .withCategories(items)
                            .withSource(action)
                            .withDetail(action.getSku())
                            .withMessage(issueState)
                            .withStatusCode(state));
                }
            });
        }
    }

    @Override
    public void requestDownload(DownloadCompletion callback) {
        // Nothing happens before a download has finished. A key already signalled is skipped.
        // Example: key "a" fires once; a second request with "a" does nothing until a successful
        // download clears the keys.
        if (completed && addDownloadKey(callback)) {
            callback.onDownloadFinished();
        }
    }

    @Override
    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(DownloadListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Refreshes the loader, cancels the issue service's downloads, resumes the issue source and
     * forgets every signalled key.
     */
    private void clearState() {
        subscriptionManager.refresh();
        issueManager.cancelDownloads();
        titleManager.resume();
        keys.clear();
    }

    private void notifyDownloadResult(@Nullable Product2 action, @Nullable String extra, @NonNull PurchaseState state) {
        // The listeners are iterated as a snapshot. A listener that is also a DownloadCompletion
        // gets its key recorded after the result, so a later requestDownload with that key stays
        // silent.
        for (DownloadListener listener : listeners) {
            listener.onDownloadResult(action, extra, state);
            if (listener instanceof DownloadCompletion) {
                addDownloadKey((DownloadCompletion) listener);
            }
        }
    }

    /**
     * Returns true only when the key was new, recording it in the same step.
     */
    private boolean addDownloadKey(DownloadCompletion callback) {
        boolean ret = false;
        String key = callback.getKey();
        if (!keys.contains(key)) {
            keys.add(key);
            ret = true;
        }
        return ret;
    }
}
