/*
 * Runs issue and title actions against three services taken from StoreKitApplication: a catalog
 * service for titles, a product loader for issue products, and an issue service for purchase,
 * download, reading and deletion. The opening, reading and preview actions report a numbered step
 * through reportStatus or reportError. Those first fetch the title of the issue's title bundle via
 * unsubscribe, and only then call ActionCompletion.onStepFinished. readIssue ties a
 * download-manager listener to one part id and routes its events to an ActionLogger. subscribe
 * settles availability in up to two queries, falling back to a filtered product query when the
 * first finds nothing.
 */
package com.ralvavan.storekit.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller that provides a way to manage actions over an issue of store.
 */
public class IssueController implements IssueActions {

    protected IssueService downloadService;
    protected CatalogService issueStore;

    private Context context;

    /**
     * Taken from getProductService; subscribe runs both of its queries on it.
     */
    com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader issueFetcher;

    /**
     * Constructor
     *
     * @param context {@link Context}
     */
    public IssueController(Context context) {
        this.context = context;
        issueFetcher = StoreKitApplication.getInstance().getKioskManagerFactory().getProductService();
        downloadService = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        issueStore = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCatalogService();
    }

    @Override
    public void unsubscribe(String id, final ItemErrorCallback callback) {
        // Fetches one title by id. Because && binds tighter than ||, the callback fires when a
        // title is present, whatever the error, or when no title came back, bit 0x10000 is clear
        // and the error code is NoError. A null title with a real error code is never reported.
        issueStore.fetchTitle(id, 259, new ResultCallback<Title>() {

            @Override
            public void onResult(@Nullable Title item, int flags, @NonNull ConnectionError error) {
                if (item != null || (0x10000 & flags) == 0
                        && ConnectionError.ErrorCode.NoError == error.getErrorCode()) {
                    if (null != callback) {
                        callback.onItemError(item, flags, error);
                    }
                }

            }
        });
    }

    @Override
    public void subscribe(final String titleBundleId, final StateCallback callback) {
        issueFetcher.loadIssues(titleBundleId, 259, new ResultCallback<List<Product2>>() {
            // Lives on the anonymous callback, so it persists across every result of this one
            // request: a non-empty earlier list keeps it true even if a later answer is empty.
            boolean found = false;

            @Override
            public void onResult(@Nullable List<Product2> products, int flags, @NonNull ConnectionError error) {

                // With no callback nothing is decided and the second query is never made.
                if (null != callback) {
                    if (null != products && !products.isEmpty() && error.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                        found = true;
                    }

                    // Only the result with bit 0x10000 clear settles the state; earlier results
                    // just update found.
                    if ((0x10000 & flags) == 0) {
                        if (found) {
                            callback.onStateChanged(true, true);
                        } else {
                            // found is false when this query starts, so it is passed as the second
                            // argument below.
                            issueFetcher.loadFilteredIssues(titleBundleId, false,
                                    259, new ResultCallback<List<Product2>>() {
                                // Like found, this field persists across the results of this
                                // filtered request.
                                boolean foundValid = false;

                                @Override
                                public void onResult(@Nullable List<Product2> products, int flags, @NonNull ConnectionError error) {
                                    List<Product2> validProducts = new ArrayList<Product2>();
                                    if (products != null) {
                                        for (Product2 current : products) {
                                            // A product counts as valid only with a non-null SKU
                                            // whose product id is non-empty. Example: two
                                            // products, one with a null SKU, leave one valid
                                            // product, so with NoError and the bit clear the state
                                            // becomes (true, false).
                                            if (null != current.getSku() && !TextUtils.isEmpty(current.getSku().getProductId())) {
                                                validProducts.add(current);
                                            }

                                        }
                                    }
                                    if (!validProducts.isEmpty() && error.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                                        foundValid = true;
                                    }
                                    if ((0x10000 & flags) == 0) {
                                        callback.onStateChanged(foundValid, found);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Availability here means the kiosk manager reports a signed-in user.
        return KioskKitController.getInstance(context).isSignedIn();
    }

    @Override
    public void openIssue(@NonNull Activity activity, final IssueKiosk issue,
            final KioskPart part, final ActionCallback callback, final ActionCompletion completion) {
        // Steps and results are reported only when callback is non-null; on success the catalog
        // store is cleared either way.
        downloadService.purchaseIssueWithCallback(activity, issue, part.getType(), part.getFormatType(),
                new TextListener() {
                    @Override
                    public void onError(String id, ConnectionError error, boolean flag){
                        if (callback != null) {
                            // reportStatus finishes through a title fetch, so completion's step 12
                            // need not arrive before onDone.
                            reportStatus(issue, part, 12, completion);
                            callback.onDone(error);
                        }
                    }

                    @Override
                    public void onSuccess(String id, String message){
                        // Cleared before step 11 is reported, so the title fetch inside
                        // reportStatus runs after the clear.
                        issueStore.clear();
                        if (callback != null) {
                            reportStatus(issue, part, 11, completion);
                            callback.onMessage(message);
                        }
                    }
                });
    }

    @Override
    public void openIssueWithParams(IssueKiosk issue, Activity activity, KioskPart part,
                                    Map<String, Object> options, DialogListener dialogListener, ActionCompletion completion) {
        reportStatus(issue, part, 17, completion);
        downloadService.reattach(dialogListener);
        downloadService.openReader(activity, issue, part.getId(), options);
    }

    @Override
    public void readIssue(IssueKiosk model, final KioskPart part,
                          final ActionLogger logger, final ActionCompletion completion) {
        // Step 13 is reported before any download work starts.
        reportStatus(model, part, 13, completion);

        final IssueKiosk issue = model;

        // This listener hears every download, not only this one. Events count for this part when
        // contentId contains the part id. The listener removes itself on this part's exception,
        // completion or cancel.
        ZaveDownloadManager.getInstance(context).addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {

            @Override
            public void onProgressChanged(String contentId, HashMap<String, Object> userInfo,
                    int percent, int position) {

            }

            // Fires for the first finished part of a matching download. It calls logger.onCancel
            // but keeps the listener registered, so later completion, exception or cancel events
            // still arrive.
            @Override
            public void onFirstPartCompleted(String contentId, HashMap<String, Object> userInfo,
                    boolean isPartial) {
                if (contentId.contains(part.getId())) {
                    if(logger != null){
                        logger.onCancel(part.getId());
                    }
                }
            }

            @Override
            public void onExceptionOccurred(String contentId, HashMap<String, Object> userInfo, Exception exception) {
                if(contentId.contains(part.getId())){
                    if(logger != null){
                        reportError(issue, part, exception, 14, completion);
                        logger.onException(part.getId(), exception);
                    }
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }

            @Override
            public void onCompleted(String contentId, HashMap<String, Object> userInfo) {
                if(contentId.contains(part.getId())){
                    if(logger != null){
                        reportStatus(issue, part, 15, completion);
                        logger.onStart(part.getId());
                    }
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }

            @Override
            public void onCanceled(String contentId, HashMap<String, Object> userInfo) {
                if(contentId.contains(part.getId())){
                    if(logger != null){
                        reportStatus(issue, part, 16, completion);
                        logger.onSuccess(part.getId());
                    }
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }
        });

        // The download starts only after the listener is registered, so no early event for this
        // part is missed. This listener reports only errors: logger.onException gets the Source's
        // id, or null, and no exception object.
        downloadService.checkStorageAndDownload(context, model, part.getId(), new IssueReadyListener() {
            @Override
            public void onIssueReady(Issue issue, Source part, ConnectionError error) {
                if (!ConnectionError.isNoError(error)) {
                    if (logger != null) {
                        logger.onException(part != null ? part.getId() : null, null);
                    }
                }
            }
        });

    }

    @Override
    public void previewIssue(IssueKiosk model, KioskPart part, ActionCompletion completion) {
        // Reports step 16, the same step readIssue's cancel event reports, then cancels the part's
        // download.
        reportStatus(model, part, 16, completion);
        downloadService.cancelDownload(context, model, part.getId());
    }

    @Override
    public void removeIssue(IssueKiosk model) {
        // Deletes all stored sources of the issue; no step is reported.
        downloadService.deleteAllSources(model);
    }

    protected void reportStatus(Issue issue, Source part, int step, ActionCompletion completion) {
        dispatchStatus(issue, part, null, step, completion);
    }

    protected void reportError(Issue issue, Source part, Exception error, int step, ActionCompletion completion) {
        dispatchStatus(issue, part, error, step, completion);
    }

    /**
     * Both report methods pass through here, so a subclass can change how every step is delivered
     * by overriding this one method.
     */
    protected void dispatchStatus(final Issue issue, final Source part, final Exception error, final int step, final ActionCompletion completion) {
        notifyListener(issue, part, error, step, completion);
    }

    /**
     * issue must be non-null for its title bundle id, and completion must be non-null when a title
     * arrives, since neither is checked.
     */
    private void notifyListener(final Issue issue, final Source part, final Exception error, final int step, final ActionCompletion completion) {

        // Each step report loads the title of the issue's title bundle first. completion is called
        // once, with the last answer (bit 0x10000 clear: no server answer follows the cached one),
        // and only when a title comes back.
        unsubscribe(issue.getTitleBundleId(), new ItemErrorCallback() {
            @Override
            public void onItemError(Title item, int flags, ConnectionError connectionError) {
                if (null != item && (0x10000 & flags) == 0) {
                    completion.onStepFinished(item, issue, part, error, step);
                }
            }
        });
    }
}
