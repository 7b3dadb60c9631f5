/*
 * Carries an issue from lookup to the reader, reporting each stage to a DownloadCallback. download
 * loads the IssueKiosk and acts only on a non-cache result. downloadIssue then fetches content
 * straight away for an acquired issue, or purchases it first when bit 1 of downloadType is set.
 * downloadZaveContent listens to the shared ZaveDownloadManager and starts the content download
 * when bit 2 is set, and downloadFromKiosk opens the reader when bit 4 is set. Each step first
 * calls checkCancelled, and outcomes are logged through a store element once the issue's Title has
 * been fetched.
 */
package com.ralvavan.storekit.util.download;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.builder.StoreElementBuilderImpl;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;
import java.util.Map;

public class IssueDownloadPresenter<L extends DownloadController.DownloadCallback> implements DownloadController {

    /**
     * Set by download and needed later for the purchase flow and for opening the reader.
     */
    private Activity activity;
    private IssueService issueDownloader;
    private CatalogService catalogLoader;
    /**
     * Application context taken from the activity in download; it is null until download has run.
     */
    protected Context context;
    private Map<String, Object> extras;
    protected L callback;
    /**
     * Bit set tested by hasFlag: bit 1 allows purchase, bit 2 allows the content download and bit
     * 4 allows opening the reader.
     */
    protected int downloadType;

    /**
     * Once set it is never cleared, so every later step and download call stops.
     */
    private boolean cancelled = false;

    public IssueDownloadPresenter(L callback) {
        this.callback = callback;
        this.issueDownloader = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        this.catalogLoader = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCatalogService();
    }

    /**
     * Download the issue if purchased or subscription is activated.
     * @param activity Calling activity.
     * @param issueId The issue Id.
     * @param detailExtras Extras used when opening the issue.
     * @param downloadType Type of download.
     * @param l Dialog listener.
     * @see com.ralvavan.storekit.util.download.IssueDownloadPresenter#cancel()
     * @see com.ralvavan.storekit.util.download.DownloadController.DownloadCallback
     */
    @Override
    public void download(@NonNull Activity activity, @NonNull String issueId, final Map<String, Object> detailExtras, final int downloadType, final DialogListener l) {
        if (checkCancelled()) {
            return;
        }

        this.activity = activity;
        context = this.activity.getApplicationContext();
        this.extras = detailExtras;
        this.downloadType = downloadType;

        issueDownloader.reattach(l);
        issueDownloader.loadIssue(issueId, 259,
                new ResultCallback<IssueKiosk>() {
                    // Kept across onResult calls, so an issue from an earlier cached result is
                    // still used if the network result carries none.
                    IssueKiosk kiosk;
                    @Override
                    public void onResult(@Nullable IssueKiosk issueKiosk, int codeResult, @NonNull ConnectionError connectionError) {
                        if (checkCancelled()) {
                            return;
                        }
                        if (issueKiosk != null) {
                            kiosk = issueKiosk;
                        }
                        // 0x10000 flags a result coming from cache.
                        boolean hasCacheResult = (codeResult & 0x10000) != 0;
                        // Cached results are only stored; the download starts on the first
                        // non-cache result.
                        if (hasCacheResult) {
                            return;
                        }

                        // Issue loaded.
                        if (kiosk != null) {
                            KioskPart issuePart = IssueKioskUtils.findKioskPart(context, kiosk, SourceInfo.SourceType.CONTENT);
                            downloadIssue(kiosk, issuePart, callback);
                        } else {
                            // No issue came from any result, so the last connection error is
                            // passed on.
                            callback.onError(connectionError);
                        }
                    }
                });
    }

    private void logDownloadResult(Issue issue, Source source, int statusCode)
    {
        logDownloadResult(issue, source, statusCode, null);
    }

    /**
     * Logging needs the issue's Title, so the title is fetched by the issue's title bundle id
     * first and the event is logged when a non-null title arrives.
     */
    private void logDownloadResult(final Issue issue, final Source source, final int statusCode, final Exception exception)
    {
        loadCatalog(issue.getTitleBundleId(), new IssueActions.ItemErrorCallback() {
            // The title may come from cache and again from the network; the event is logged once.
            boolean logged = false;
            @Override
            public void onItemError(Title title, int status, ConnectionError error) {
                if (title != null && !logged)
                {
                    logged = true;
                    logDownloadEvent(title, issue, source, statusCode, exception);
                }
            }
        });
    }

    /**
     * Passes the result on when a title arrives, or when a non-cache result has no error code; a
     * cached result with no title, or an errored network result without one, is dropped.
     */
    public void loadCatalog(String catalogId, final IssueActions.ItemErrorCallback itemErrorCallback) {
        catalogLoader.fetchTitle(catalogId, 259,
                new ResultCallback<Title>() {
                    @Override
                    public void onResult(@Nullable Title title, int resultCode, @NonNull ConnectionError connectionError) {
                        if (title != null || ((resultCode & 0x10000) == 0 &&
                                ConnectionError.ErrorCode.NoError == connectionError.getErrorCode())) {
                            if (itemErrorCallback != null) {
                                itemErrorCallback.onItemError(title, resultCode, connectionError);
                            }
                        }
                    }
                });
    }

    public void logDownloadEvent(final Title title, final Issue issue, final Source source, final int statusCode, final Exception exception)
    {
        StoreElementBuilder storeElementBuilder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
        storeElementBuilder.apply(storeElementBuilder.item().withProduct(issue).withCategory(title).withSortOrder(source).withException(exception).withMessage(StoreElementBuilderImpl.BaseBuilderImpl.ActionType.detailview.name()).withStatusCode(statusCode));
    }

    /**
     * An acquired issue goes straight to content without onDownloadStart. With bit 1, a
     * restricted-access issue reports onDownloaded and onDownloadEnd without purchasing, and any
     * other issue is purchased first. With neither, only onDownloadEnd is sent.
     */
    protected void downloadIssue(IssueKiosk kiosk, final KioskPart kioskPart, final L callback) {
        if (checkCancelled()) {
            return;
        }
        // Check reader to display
        if (kiosk.isAcquired()) {
            downloadZaveContent(kiosk, kioskPart, callback);
        } else if (hasFlag(1)) {
            if (callback != null) {
                callback.onDownloadStart(downloadType);
            }
            if (kiosk.isRestrictedAccess()) {
                if (callback != null) {
                    callback.onDownloaded();
                    callback.onDownloadEnd(downloadType);
                }
            } else {
                issueDownloader.purchaseIssueWithCallback(activity, kiosk, kioskPart.getType(), kioskPart.getFormatType(), new TextListener() {
                    @Override
                    public void onError(String id, ConnectionError connectionError, boolean isFromCache) {
                        // The purchase error itself is not forwarded; the callback receives a null
                        // error.
                        logDownloadResult(kiosk, kioskPart, 12);
                        if (callback != null) {
                            callback.onError(null);
                        }
                    }

                    @Override
                    public void onSuccess(String id, String path) {
                        logDownloadResult(kiosk, kioskPart, 11);
                        catalogLoader.clear();
                        // The content download continues only after a successful purchase.
                        downloadZaveContent(kiosk, kioskPart, callback);
                    }
                });
            }
        } else if (callback != null) {
            callback.onDownloadEnd(downloadType);
        }
    }

    /**
     * Registers the listener before starting, so no event from this download is missed. The
     * listener ignores events whose referer key does not contain the part id and unregisters
     * itself on completion, cancellation or exception.
     */
    protected void downloadZaveContent(final IssueKiosk kiosk, final KioskPart kioskPart, final L callback) {
        if (checkCancelled()) {
            return;
        }
        ZaveDownloadManager.getInstance(context).addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {

            // onDownloadProgress is sent once, on the first progress event; unlike the other
            // events, this one is not matched against the part id.
            Boolean progressReported = false;
            // Makes downloadFromKiosk run at most once per listener when both first-part and full
            // completion arrive.
            // Starts set when the first part is already downloaded, as it is opened below.
            boolean downloadTriggered = kioskPart.isFirstPartDownloaded();

            @Override
            public void onCompleted(String refererKey, HashMap<String, Object> params) {
                // The match is a substring test, so any key containing the part id counts.
                if (refererKey.contains(kioskPart.getId())) {
                    logDownloadResult(kiosk, kioskPart, 15);
                    if (callback != null && !downloadTriggered) {
                        downloadTriggered = true;
                        downloadFromKiosk(kiosk, kioskPart, callback);
                    }
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }

            @Override
            public void onCanceled(String refererKey, HashMap<String, Object> params) {
                if (refererKey.contains(kioskPart.getId())) {
                    logDownloadResult(kiosk, kioskPart, 16);
                    if (callback != null) {
                        callback.onCancelled();
                    }
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }

            @Override
            public void onFirstPartCompleted(String refererKey, HashMap<String, Object> params, boolean firstPartCompleted) {
                if (refererKey.contains(kioskPart.getId())) {
                    // Acts only if the part now reports its first part as downloaded, and only if
                    // completion has not already opened it.
                    if (kioskPart.isFirstPartDownloaded() && callback != null && !downloadTriggered) {
                        // The first part is enough to open the document.
                        downloadTriggered = true;
                        downloadFromKiosk(kiosk, kioskPart, callback);
                    }
                }
            }

            @Override
            public void onProgressChanged(String refererKey, HashMap<String, Object> params, int numberOfBytesReadSinceLastCall, int globalNumberOfBytesRead) {
                if (callback != null && !progressReported) {
                    progressReported = true;
                    callback.onDownloadProgress(downloadType);
                }
            }

            @Override
            public void onExceptionOccurred(String refererKey, HashMap<String, Object> params, Exception e) {
                // Logged and reported only for this part's key.
                if (refererKey.contains(kioskPart.getId())) {
                    logDownloadResult(kiosk, kioskPart, 14, e);
                    if (callback != null) {
                        callback.onError(null);
                    }
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }
        });

        if (kioskPart.isFirstPartDownloaded()) {
            // The first part is enough to open the document.
            downloadFromKiosk(kiosk, kioskPart, callback);
        } else if (hasFlag(2)) {
            // Only an error is reported here; progress and completion arrive through the listener
            // registered above.
            issueDownloader.checkStorageAndDownload(context, kiosk, kioskPart.getId(), new IssueReadyListener() {
                @Override
                public void onIssueReady(final Issue issue, final Source source, final ConnectionError connectionError) {
                    if (!ConnectionError.isNoError(connectionError)) {
                        if (callback != null){
                            callback.onError(connectionError);
                        }
                    }
                }
            });
        } else if (callback != null) {
            callback.onDownloadEnd(downloadType);
        }
    }

    /**
     * Both branches end with onDownloadEnd; with bit 4 the callback first gets onDownloadPrepared
     * and the reader is opened with the stored extras.
     */
    protected void downloadFromKiosk(IssueKiosk kiosk, KioskPart kioskPart, L callback) {
        if (checkCancelled()) {
            return;
        }
        if (hasFlag(4)) {
            if (callback != null) {
                callback.onDownloadPrepared(downloadType);
            }
            logDownloadResult(kiosk, kioskPart, 17);

            issueDownloader.openReader(activity, kiosk, kioskPart.getId(), extras);

            if (callback != null) {
                callback.onDownloadEnd(downloadType);
            }
        } else if (callback != null) {
            callback.onDownloadEnd(downloadType);
        }
    }

    /**
     * True only if every bit in flag is set; e.g. downloadType 5 gives true for 1 and 4 and false
     * for 2.
     */
    protected boolean hasFlag(int flag) {
        return (downloadType & flag) == flag;
    }


    /**
     * Each call made while cancelled sends onCancelled again, so a cancelled flow can report it
     * more than once.
     */
    protected boolean checkCancelled() {
        if (isCancelled() && callback != null) {
            callback.onCancelled();
        }
        return isCancelled();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only sets the flag; work already in progress keeps running, and the next step that checks
     * stops and reports onCancelled.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }
}
