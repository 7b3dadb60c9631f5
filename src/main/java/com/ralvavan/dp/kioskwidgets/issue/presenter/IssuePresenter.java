/*
 * Presents issues to the kiosk UI. It wraps issues loaded through the items API into IssueKiosk
 * objects, drives downloads of their sources through the Zave download manager, opens the reader
 * and handles purchases. Every load method passes its result through wrapAndCacheIssue(s), so
 * issueCache holds one IssueKiosk per id, updated in place. Download progress arrives through the
 * manager's callbacks; these find the issue again through the IssueId and SourceId tags set when
 * the download starts, update the part's flags and notify the issue's observers. initialize and
 * setItemsApi must run before anything else, because most methods use appContext and issueService.
 */
package com.ralvavan.dp.kioskwidgets.issue.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ErrorCode;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormat;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.connection.model.filter.Filter2;
import com.ralvavan.dp.connection.model.filter.SortOrder;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.items.ItemsApi;
import com.ralvavan.dp.kioskwidgets.presenter.BaseKioskPresenter;
import com.ralvavan.dp.kioskwidgets.presenter.CachePaths;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.cache.ZaveCache;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.preferences.KioskPreferences;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoFactory;
import com.ralvavan.events.EventBus;
import com.ralvavan.framework.intent.IntentCallback;
import com.ralvavan.framework.intent.IntentHandler;
import com.ralvavan.framework.stats.StatsEntry;
import com.ralvavan.framework.utils.files.FileHelper;
import com.ralvavan.reporting.ErrorReporter;
import com.ralvavan.resources.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Kiosk presenter responsible for issue services such as downloading, purchasing and opening reader
 */
public class IssuePresenter extends BaseKioskPresenter implements IssueService {

    /**
     * Static, so it is shared by every presenter instance. When false, prepareAndOpenReader skips
     * the cache lookup and always passes the download destination path, and deleteSourceFiles
     * leaves the cache folders alone.
     */
    public static boolean cacheEnabled = true;

    /**
     * Name of the private SharedPreferences file that maps each issue/source key to the source
     * version last downloaded. It is read by getLastIssueVersion and written by
     * saveLastIssueVersion.
     */
    private static final String ISSUE_CONTROLLER_LAST_ISSUE_VERSION_SHARED_PREFERENCE_NAME = "issue_controller_last_issue_version_number";

    /**
     * Receives onReaderOpen once prepareAndOpenReader has chosen the data path and built the
     * options. It is set in initialize; if it is null, opening the reader does nothing visible.
     */
    protected ReaderListener listener;

    /**
     * Receives loading and error notifications. Because the list is copy-on-write, notifyLoading
     * and notifyError can iterate it while listeners are added from elsewhere.
     */
    protected CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Keyed by issue id. The download callbacks and the purchase handlers look issues up here, so
     * an issue must have passed through wrapAndCacheIssue(s) before its download events can update
     * it.
     */
    protected CacheService<String, IssueKiosk> issueCache = new CacheService<>(3000, -1L);

    protected boolean busy = false;
    protected boolean refreshing = false;

    protected BroadcastReceiver downloadReceiver = null;
    protected BroadcastReceiver purchaseReceiver = null;

    /**
     * Application context taken in initialize; it stays null until then, and every preference,
     * download-manager and cache-path call depends on it.
     */
    protected Context appContext;
    /**
     * Backend through which issues are loaded, fetched, flagged and purchased. setItemsApi sets it
     * once.
     */
    protected ItemsApi issueService;
    protected TaskInfoFactory taskInfoFactory;

    @Override
    public void setItemsApi(ItemsApi itemService) {
        if (issueService == null) {
            issueService = itemService;
        } else {
            new RuntimeException("KioskKit Issue Service " + itemService.getClass() + " has already been set. Set this service only once when application is starting.").printStackTrace();
        }
    }

    public IssuePresenter(Context context) {
        super(context);
    }

    @Override
    public void initialize(Context context, ReaderListener listener, DialogListener dialogListener) {
        appContext = context.getApplicationContext();
        this.listener = listener;

        clearDownloads();

        addListener(dialogListener);
    }

    public void clearDownloads() {
        // Registers this presenter as a listener on both singletons, which is what routes
        // onProgressChanged, onCompleted and the other callbacks below to it.
        ZaveDownloadManager.getInstance(appContext).addListener(this);
        ZaveCache.getInstance(appContext).addListener(this);
    }

    protected void notifyListener(Activity activity, IssueKiosk issue, String sourceId, String key, String dataUrl, Map<String, Object> opts) {
        if (listener != null) {
            listener.onReaderOpen(activity, issue, sourceId, key, dataUrl, opts);
        }
    }

    protected TaskInfo createTaskInfo(IssueKiosk issue, boolean isProgressive) {
        // Without a factory no TaskInfo is created, and getZave receives null. The isProgressive
        // argument is not passed to the factory.
        if (taskInfoFactory != null) {
            return taskInfoFactory.createTaskInfo(issue, appContext);
        } else {
            return null;
        }
    }

    @Override
    public void setTaskInfoFactory(TaskInfoFactory taskInfoFactory) {
        this.taskInfoFactory = taskInfoFactory;
    }

    @NonNull
    protected List<IssueKiosk> wrapAndCacheIssues(@NonNull List<Issue> items, boolean excludeFromCache) {
        // The result is never null. A null input yields an empty list.
        List<IssueKiosk> kiosks = new ArrayList<>();
        if (items != null) {
            for (Issue item : items) {
                // Reuses the cached instance when one exists and copies the new data into it.
                // Anyone still holding the earlier object, such as an observer, therefore sees the
                // update instead of a stale copy.
                IssueKiosk kiosk = getCachedIssue(item);
                if (kiosk == null) {
                    kiosk = new IssueKiosk(item);
                } else {
                    kiosk.copyFrom(item);
                }
                kiosks.add(kiosk);
                issueCache.put(kiosk.getId(), kiosk);
                // Every wrapped issue is marked not ready here. Download states are then refreshed
                // once for the whole list rather than item by item.
                kiosk.setReady(false);
            }
            IssueKioskUtils.refreshDownloadStates(appContext, kiosks);
        }
        return kiosks;
    }

    @Nullable
    protected IssueKiosk wrapAndCacheIssue(@NonNull Issue i, boolean excludeFromCache) {
        // The cache is read before the null check; getCachedIssue returns null for a null issue,
        // so a null input returns null without touching the cache.
        IssueKiosk kiosk = getCachedIssue(i);
        if (i != null) {
            if (kiosk == null) {
                kiosk = new IssueKiosk(i);
            } else {
                kiosk.copyFrom(i);
            }
            kiosk.setReady(false);
            // Unlike the list version, this refreshes the download state before caching, which is
            // a single call for the one issue.
            IssueKioskUtils.refreshDownloadState(appContext, kiosk);
            issueCache.put(kiosk.getId(), kiosk);
        }
        return kiosk;
    }

    @Nullable
    public IssueKiosk getCachedIssue(@NonNull Issue i) {
        return i != null ? issueCache.get(i.getId()) : null;
    }

    public IssueKiosk getCachedIssueById(@NonNull String uid) {
        return issueCache.get(uid);
    }

    /**
     * Asks the backend to fill in the source (for example its URL). The listener receives the
     * refreshed issue, the source and any error.
     */
    public void fetchIssueSource(@NonNull Issue i, @NonNull String sourceId, @Nullable IssueReadyListener listener) {
        this.issueService.downloadItem(i, sourceId, listener);
    }

    protected void fetchIssue(@NonNull Issue i, boolean ready) {
        // Sets the issue's flag on the backend. Opening a content source passes false, and
        // purchase success or failure passes true.
        this.issueService.setItemFlag(i, ready);
    }

    /**
     * If the part's URL is missing, the issue is fetched first and the download starts only after
     * a fetch without error. When the URL is already present, the download starts at once and the
     * listener is never called. An unknown sourceId does nothing.
     */
    protected void downloadSource(@NonNull final IssueKiosk i, @NonNull final String sourceId, @Nullable final IssueReadyListener listener) {
        final KioskPart part = i.getPart(sourceId);
        if (part != null) {
            // First, check if url is present.
            if (TextUtils.isEmpty(part.getUrl())) {
                // Fetch and ensure url has been fetched and exists.
                notifyLoading(true);
                this.fetchIssueSource(i, sourceId, new IssueReadyListener() {
                    @Override
                    public void onIssueReady(Issue issue, Source dwnSource, ConnectionError error) {
                        notifyLoading(false);
                        if (ConnectionError.isNoError(error)) {
                            // Rewraps the fetched issue so the cached instance receives the URL
                            // before the download reads it.
                            IssueKiosk kiosk = wrapAndCacheIssue(issue, true);
                            if (kiosk != null) {
                                startSourceDownload(kiosk, sourceId);
                            }
                        }
                        // The listener is called on success and on error alike, after any download
                        // has started.
                        if (listener != null) {
                            listener.onIssueReady(issue, dwnSource, error);
                        }
                    }
                });
                return;
            } else {
                startSourceDownload(i, sourceId);
            }
        }
    }

    protected void startSourceDownload(@NonNull IssueKiosk i, @NonNull String sourceId) {
        // Part of the download flow: it stores the hash, stores the version and then either starts
        // a download or marks the part as already complete.
        KioskPart part = i.getPart(sourceId);
        if (part != null) {

            // Store last hash for each part
            if (!TextUtils.isEmpty(part.getHash())) {
                // The hash is stored per issue and source. onCanceled clears it for multi-part
                // sources, and onExceptionOccurred clears it on failure.
                KioskPreferences.storeString(appContext, i.getId(), sourceId, part.getHash());
            }

            ZaveDownloadManager downloader = ZaveDownloadManager.getInstance(appContext);
            String key = IssueKioskUtils.buildKey(i, sourceId);

            // Save current issue version in shared preferences to compare on next open
            saveLastIssueVersion(appContext, i, part);

            if (!downloader.isDownloaded(key)) {
                part.setActive(false);
                part.setDownloading(true);
                // Progress is seeded from any earlier partial download and observers are notified
                // before getZave runs, so the UI shows the downloading state at once.
                part.setGlobalProgress(downloader.getGlobalProgress(key));
                part.setFirstPartProgress(downloader.getFirstPartProgress(key));

                notifyIssueChanged(i);

                TaskInfo taskInfo = createTaskInfo(i, i.getPart(sourceId).getType() == SourceType.PREVIEW);
                HashMap<String, Object> tags = new HashMap<>();
                // The download callbacks read these two tags back to find the cached issue and the
                // part, so both must be set for progress to reach the UI.
                tags.put("IssueId", i.getId());
                tags.put("SourceId", sourceId);
                ZaveType type = part.getKind() == SourceKind.MULTI_PART ? ZaveType.MULTIPART : ZaveType.SINGLEPART;

                downloader.getZave(appContext, key, part.getUrl(), part.getDrm(),
                        taskInfo, type, null, null, part.getZaveParts(), tags);
            } else {
                // An already downloaded key skips the download manager and is shown as complete at
                // 100%.
                part.setGlobalProgress(100);
                part.setFirstPartProgress(100);
                part.setFirstPartDownloaded(true);
                part.setActive(false);
                part.setDownloaded(true);
                notifyIssueChanged(i);
            }
        }
    }

    /**
     * Marks content as read, decides whether to start a multi-part download, builds the reader
     * options, registers handlers for the reader's reading stats, and finally hands everything to
     * the ReaderListener. It does nothing for an unknown sourceId.
     */
    protected void prepareAndOpenReader(@NonNull Activity activity, @NonNull IssueKiosk i, @NonNull String sourceId, @Nullable Map<String, Object> opts, IssueServiceListener listener) {
        KioskPart part = i.getPart(sourceId);
        if (part != null) {

            if (opts == null) {
                // A missing options map is replaced, because several entries are added to it
                // below.
                opts = new HashMap<>();
            }

            if (part.getType() == SourceInfo.SourceType.CONTENT) {
                // Only content sources count as read. Previews leave the read state alone.
                // fetchIssue(i, false) then sends the flag to the backend.
                i.setReadDate(new Date());
                i.setRead(true);
                fetchIssue(i, false);
            }

            // Look in cache
            String cachedPath = null;

            boolean bIsCheckCache = false;

            boolean isCached = false;
            if (cacheEnabled) {

                bIsCheckCache = true;

                // Previews are cached under their own id: issue "abc" with a PREVIEW source uses
                // cache id "abc-preview", and content uses "abc". This matches the two folders
                // deleteSourceFiles removes.
                String cacheId = i.getId() + (i.getPart(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
                cachedPath = CachePaths.getCachePath(activity, cacheId);
                isCached = ZaveDownloadManager.getInstance(activity).isDownloaded(cacheId, cachedPath);
            }

            String key = IssueKioskUtils.buildKey(i, sourceId);
            String dataUrl = ZaveDownloadManager.getInstance(activity).getFinalDestPath(key);

            // This uses the full-download check for the key. Together with the running-task check,
            // it decides whether a new multi-part download is needed.
            boolean isFirstPartDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(key);
            boolean isZaveTaskRunning = ZaveDownloadManager.getInstance(activity).getTaskFromZaveId(key) != null;
            boolean isMultiPart = part.getKind() == SourceKind.MULTI_PART;

            // Start the multi-part download when it is neither cached, downloaded nor running.
            if (!isCached && isMultiPart && !isFirstPartDownloaded && !isZaveTaskRunning) {
                if (listener == null) {
                    checkStorageAndDownload(activity, i, sourceId, null);
                } else {
                    listener.onDone();
                }
            }


            // Optional data from the kiosk manager is passed on only when present, so the reader
            // must treat each of these keys as optional.
            if (kioskManager.getEducationData() != null) {
                opts.put("READER_EXTRA_EDUCATION_DATA", kioskManager.getEducationData());
            }

            if (kioskManager.getAnnotationData() != null) {
                opts.put("READER_EXTRA_ANNOTATION_DATA", kioskManager.getAnnotationData());
            }

            if (kioskManager.getUserData() != null) {
                opts.put("READER_EXTRA_USER_DATA", kioskManager.getUserData());
            }

            opts.put("ZaveId", key);
            opts.put("READER_EXTRA_ISSUE_DATA", i);

            // The StatsEntry carries the reading history and user key into the reader under the
            // same extra name the handlers below read back.
            final StatsEntry statsEntry = new StatsEntry();

            String uid = i.getId();

            StatsEntry.ReadingHistoryEntry readingHistoryEntry = kioskManager.getReadingHistoryEntry(uid, sourceId);
            String userKey = kioskManager.getUserKey(uid);

            statsEntry.update(uid, sourceId, kioskManager.getStatsAccountId(), kioskManager.getStatsDeviceId(), readingHistoryEntry, userKey);

            opts.put("ExtraOptionReadingHistoryData", statsEntry);

            // Handles intermediate stats intents while the reader is open. Each one is saved and
            // triggers a backend refresh.
            IntentHandler stateHandler = new IntentHandler() {
                @Override
                public void handleIntent(Intent intent) {

                    if (intent.hasExtra("ExtraOptionReadingHistoryData")) {

                        final StatsEntry statsEntry = (StatsEntry) intent.getExtras().getSerializable("ExtraOptionReadingHistoryData");

                        if (statsEntry != null) {

                            kioskManager.saveReadingStats(statsEntry);

                            issueService.refresh();
                        }
                    }
                }
            };

            // Returns before registering the handlers, so a finishing activity leaves no
            // registrations behind waiting for a callback that will not come.
            if (activity.isFinishing()) {
                return;
            }

            EventBus.getInstance().register(IntentHandler.class, stateHandler);
            // This one-shot callback unregisters itself and the state handler first, then saves
            // the final stats the same way. Without it, both handlers would stay registered on the
            // event bus.
            EventBus.getInstance().register(IntentCallback.class, new IntentCallback() {
                @Override
                public void handleIntent(Intent intent) {

                    EventBus.getInstance().unregister(IntentHandler.class, stateHandler);
                    EventBus.getInstance().unregister(IntentCallback.class, this);

                    if (intent.hasExtra("ExtraOptionReadingHistoryData")) {

                        final StatsEntry statsEntry = (StatsEntry) intent.getExtras().getSerializable("ExtraOptionReadingHistoryData");

                        if (statsEntry != null) {

                            kioskManager.saveReadingStats(statsEntry);

                            issueService.refresh();
                        }
                    }
                }
            });

            // The handlers registered above stay registered until the reader sends an
            // IntentCallback.
            if (!activity.isFinishing()) {
                // The cached path is used only when the cache was checked and reports the content
                // as downloaded; otherwise the reader gets the download manager's destination
                // path.
                notifyListener(activity, i, sourceId, key, isCached && bIsCheckCache ? cachedPath : dataUrl, opts);
            }
        }
    }

    @Override
    public void openReader(@NonNull Activity activity, @NonNull IssueKiosk i, @NonNull String sourceId, @Nullable Map<String, Object> opts) {
        // Opens with no IssueServiceListener, so a pending multi-part download is started here
        // rather than left to a caller.
        ensureSourceAndOpen(activity, i, sourceId, opts, null);
    }

    /**
     * This has the same url-first rule as downloadSource. The loading indicator is cleared once
     * the fetch returns.
     */
    public void ensureSourceAndOpen(@NonNull final Activity activity, @NonNull IssueKiosk i, @NonNull final String sourceId, @Nullable final Map<String, Object> opts, IssueServiceListener listener) {
        // When the fetch returns, the issue is rewrapped and opened even if an error came back
        // alongside it. The error reaches the DownloadListeners only when no issue could be
        // wrapped. An unknown sourceId does nothing.
        final KioskPart part = i.getPart(sourceId);
        if (part != null) {
            // First, check if url is present.
            if (TextUtils.isEmpty(part.getUrl())) {
                // Fetch and ensure url has been fetched and exists.
                notifyLoading(true);
                this.fetchIssueSource(i, sourceId, new IssueReadyListener() {
                    @Override
                    public void onIssueReady(Issue issue, Source dwnSource, ConnectionError error) {
                        notifyLoading(false);
                        IssueKiosk kiosk = wrapAndCacheIssue(issue, true);
                        if (kiosk != null) {
                            openReaderOrUpdate(activity, kiosk, sourceId, opts, listener);
                        } else if (!ConnectionError.isNoError(error)) {
                            notifyError(error);
                        }
                    }
                });
            } else {
                openReaderOrUpdate(activity, i, sourceId, opts, listener);
            }
        }
    }

    /**
     * Chooses between refreshing and opening by comparing the stored version with the current one.
     * A stored 2 and a current 3 mean an update. A stored -1 means the source was never
     * downloaded, so it never counts as an update.
     */
    protected void openReaderOrUpdate(@NonNull final Activity activity, @NonNull final IssueKiosk i, @NonNull final String sourceId, @Nullable final Map<String, Object> opts, IssueServiceListener listener) {
        KioskPart part = i.getPart(sourceId);

        if (part != null) {

            int lastIssueVersion = getLastIssueVersion(activity, i, part);
            final boolean updateReceived = lastIssueVersion != -1 && part.getVersion() > lastIssueVersion;

            // A multi-part update that is not fully downloaded is deleted and downloaded again
            // without opening the reader. The reader is opened on a later call, once a download
            // exists.
            if (updateReceived && part.getKind() == SourceKind.MULTI_PART && !part.isDownloaded()) {
                // Delete old source files when update received
                deleteSourceFiles(i, sourceId, new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        checkStorageAndDownload(activity, i, sourceId, null);
                    }
                });
            }
            else if (updateReceived && Internet.checkInternetConnection(activity)) {
                showUpdateDialog(activity, i, sourceId, opts, listener);
            } else {
                prepareAndOpenReader(activity, i, sourceId, opts, listener);
            }
        }
    }

    @Override
    public void cancelDownload(@NonNull Context context, @NonNull final IssueKiosk i, @Nullable String sourceId) {
        // A null or unknown sourceId falls back to the CONTENT part located by findKioskPart.
        // Without such a part the call does nothing.
        Source part = i.getPart(sourceId);

        // Default to main source.
        if (part == null) {
            part = IssueKioskUtils.findKioskPart(context, i, SourceType.CONTENT);
        }

        if (part != null) {
            String zaveId = IssueKioskUtils.buildKey(i, part.getId());
            long taskId = ZaveDownloadManager.getInstance(context).getDownloadTaskIdForZaveId(zaveId);
            final String finalSourceId = part.getId();
            // The lookup is asynchronous. Only when the task is found is it cancelled (without
            // interrupting a running thread) and the part marked paused; otherwise the state is
            // left unchanged.
            TasksManagerProxy.getInstance(context).find(taskId, new TasksManagerProxy.SearchTaskRequestListener() {
                @Override
                public void onTaskRequestReturned(Task<?, ?, ?> task) {
                    if (task != null) {
                        task.head().cancel(false);
                        i.getPart(finalSourceId).setPaused(true);
                        notifyIssueChanged(i);
                    }
                }
            });
        }
    }

    @Override
    public void checkStorageAndDownload(@NonNull final Context context, @NonNull IssueKiosk i, @Nullable String sourceId, @Nullable IssueReadyListener listener) {
        // If no source is found, default to content.
        Source part = i.getPart(sourceId);
        if (part == null) {
            part = IssueKioskUtils.findKioskPart(context, i, SourceType.CONTENT);
        }

        if (part != null) {
            boolean isStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            // Shows the storage error dialog when storage is not mounted, and starts the download
            // only when it is.
            showStorageError(isStorageMounted);
            if (isStorageMounted) {
                downloadSource(i, part.getId(), listener);
            }
        }
    }

    public void purchaseIssue(@NonNull final Activity activity, @NonNull final IssueKiosk i) {
        // Defaults to buying the content source in the AVEMAG format. onPurchaseError's retry
        // dialog uses this path as well, whatever type the first attempt had.
        purchaseIssueOfType(activity, i, SourceType.CONTENT, SourceFormat.AVEMAG);
    }

    public void purchaseIssueOfType(@NonNull final Activity activity, @NonNull final IssueKiosk i, @NonNull final SourceType type, @NonNull final SourceFormat format) {
        // Passes a null callback despite the annotation. Both paths in purchaseIssueWithCallback
        // check for null before forwarding.
        purchaseIssueWithCallback(activity, i, type, format, null);
    }

    @Override
    public void purchaseIssueWithCallback(@NonNull final Activity activity, @NonNull final IssueKiosk i, @NonNull final SourceType type, @NonNull final SourceFormat format, @NonNull final TextListener callback) {
        // Loading is switched off again by onPurchaseSuccess or onPurchaseError, so the flag is
        // cleared on both outcomes.
        notifyLoading(true);
        TextListener listener = new TextListener() {
            @Override
            public void onSuccess(String key, String name) {
                // After a purchase, pending work is stopped and preview files are deleted, since
                // the content source is now available. The deletions run in the background and are
                // not awaited.
                cancelDownloads();
                // Delete all previews
                for (Source source : i.getSourceCollection()) {
                    if (source.getType() == SourceType.PREVIEW) {
                        deleteSourceFiles(i, source.getId(), null);
                    }
                }
                onPurchaseSuccess(key, name, i, type, format);
                if (callback != null) {
                    callback.onSuccess(key, name);
                }
            }

            @Override
            public void onError(String key, ConnectionError error, boolean isAlreadyBought) {
                // Internal handling runs before the caller's callback. The failure is then
                // recorded with the issue id as a custom key.
                onPurchaseError(activity, key, error, isAlreadyBought, i);
                if (callback != null) {
                    callback.onError(key, error, isAlreadyBought);
                }

                ErrorReporter.setCustomKey("issue_id", i.getId());
                ErrorReporter.logException(new RuntimeException("Purchased failed: " + error.getDescription()));
            }
        };
        issueService.openItem(activity, i, null, listener);
    }

    /**
     * Marks the part as requested, deletes its files in the background, then resets its progress
     * flags. It also notifies observers and calls the callback back on the main thread through
     * onPostExecute. Both cache folders for the issue (content and preview) are removed, whatever
     * the source.
     */
    public void deleteSourceFiles(@NonNull final IssueKiosk kiosk, @NonNull final String sourceId, final CompletionCallback callback) {
        if (kiosk.getPart(sourceId) != null) {
            kiosk.getPart(sourceId).setRequested(true);
        }
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] v) {
                return deleteFiles((Void[]) v);
            }

            @Override
            protected void onPostExecute(Object result) {
                onFilesDeleted((Void) result);
            }

            protected Void deleteFiles(Void... v) {
                // Removes the download destination for this issue and source key.
                // FileHelper.delete receives the path as is.
                FileHelper.delete(ZaveDownloadManager.getInstance(appContext).getFinalDestPath(IssueKioskUtils.buildKey(kiosk, sourceId)));
                if (cacheEnabled) {
                    FileHelper.delete(CachePaths.getCachePath(appContext, kiosk.getId()));
                    FileHelper.delete(CachePaths.getCachePath(appContext, kiosk.getId() + "-preview"));
                }
                return null;
            }

            protected void onFilesDeleted(Void result) {
                super.onPostExecute(result);
                if (kiosk.getPart(sourceId) != null) {
                    kiosk.getPart(sourceId).setDownloaded(false);
                    kiosk.getPart(sourceId).setFirstPartDownloaded(false);
                    kiosk.getPart(sourceId).setGlobalProgress(0);
                    kiosk.getPart(sourceId).setFirstPartProgress(0);
                    kiosk.getPart(sourceId).setRequested(false);
                }
                notifyIssueChanged(kiosk);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        };
        // deleteFiles ignores its arguments; the array only satisfies execute's varargs.
        task.execute(new Void[]{null, null, null});
    }

    @Override
    public void deleteAllSources(@NonNull IssueKiosk kiosk) {
        // Starts one background deletion per source. They are not sequenced, and no callback
        // reports when all of them are done.
        for (Source source : kiosk.getSourceCollection()) {
            deleteSourceFiles(kiosk, source.getId(), null);
        }
    }

    /**
     * Stores the source's version under the key built from the issue and source id. apply writes
     * to disk asynchronously, but later reads through the same preferences see the new value at
     * once.
     */
    public static void saveLastIssueVersion(@NonNull Context context, @NonNull Issue i, @NonNull Source s) {
        SharedPreferences prefs = context.getSharedPreferences(ISSUE_CONTROLLER_LAST_ISSUE_VERSION_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(IssueKioskUtils.buildKey(i, s.getId()), s.getVersion());
        editor.apply();
    }

    public static int getLastIssueVersion(@NonNull Context context, @NonNull Issue i, @NonNull Source s) {
        SharedPreferences prefs = context.getSharedPreferences(ISSUE_CONTROLLER_LAST_ISSUE_VERSION_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns -1 when nothing was stored, which openReaderOrUpdate treats as "no update".
        return prefs.getInt(IssueKioskUtils.buildKey(i, s.getId()), -1);
    }

    protected void showUpdateDialog(@NonNull final Activity activity, @NonNull final IssueKiosk i, @NonNull final String sourceId, @Nullable final Map<String, Object> opts, final IssueServiceListener listener) {
        // Yes deletes the source and downloads it again without opening. No opens the existing
        // copy. Cancelling the dialog does nothing.
        showQuestion(android.R.drawable.ic_dialog_alert,
                appContext.getString(R.string.afdpkw_dialog_title_information),
                appContext.getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__),
                new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogResponse(boolean response, Object data) {
                        if (response) {
                            deleteSourceFiles(i, sourceId, new CompletionCallback() {
                                @Override
                                public void onComplete() {
                                    checkStorageAndDownload(activity, i, sourceId, null);
                                }
                            });
                        } else {
                            prepareAndOpenReader(activity, i, sourceId, opts, listener);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object data) {

                    }
                });
    }

    /**
     * Used after a cancel or failure. A multi-part source keeps whatever the download manager
     * already holds, such as progress and first-part state, so it can resume. A single-part source
     * goes back to zero. Observers are notified even when the part is missing.
     */
    protected void resetSourceState(@NonNull IssueKiosk i, @NonNull String sourceId) {
        KioskPart part = i.getPart(sourceId);
        String key = IssueKioskUtils.buildKey(i, sourceId);

        if (part != null) {
            part.setActive(false);
            part.setDownloading(false);
            part.setPaused(false);

            if (part.getKind() == SourceKind.MULTI_PART) {
                part.setGlobalProgress(ZaveDownloadManager.getInstance(appContext).getGlobalProgress(key));
                part.setFirstPartProgress(ZaveDownloadManager.getInstance(appContext).getFirstPartProgress(key));
                part.setDownloaded(ZaveDownloadManager.getInstance(appContext).isDownloaded(key));
                part.setFirstPartDownloaded(ZaveDownloadManager.getInstance(appContext).isFirstPartDownloaded(key));
            } else {
                part.setGlobalProgress(0);
                part.setFirstPartProgress(0);
                part.setDownloaded(false);
                part.setFirstPartDownloaded(false);
            }
        }
        notifyIssueChanged(i);
    }

    protected void onPurchaseSuccess(final String key, final String name, IssueKiosk i, final SourceType type, final SourceFormat format) {
        // Works on the cached instance for this id rather than the object passed in. If the issue
        // was never cached, the only effect is clearing the loading state.
        final IssueKiosk kiosk = getCachedIssueById(i.getId());
        notifyLoading(false);

        if (kiosk != null) {
            kiosk.setBuying(false);
            kiosk.setAcquired(true);
            // Sends the flag to the backend as true, as the failure path does.
            fetchIssue(kiosk, true);
            notifyIssueChanged(kiosk);
        }
    }

    protected void onPurchaseError(@NonNull Activity activity, final String key, final ConnectionError error, boolean isAlreadyBought, IssueKiosk i) {
        notifyLoading(false);
        // The buying flag is cleared on every failure so the UI can offer the purchase again.
        IssueKiosk kiosk = i != null ? getCachedIssueById(i.getId()) : null;
        if (kiosk != null) {
            kiosk.setBuying(false);
            fetchIssue(kiosk, true);
        }

        // A consumable reported as already bought, when the caller has not flagged the issue as
        // bought, leads to a retry question. Yes calls purchaseIssue again.
        // IssueAlreadyBoughtError is only logged, and the view is expected to handle it.
        if (error.getErrorCode() == ErrorCode.ConsumableAlreadyBoughtError && i != null && !isAlreadyBought) {

            if (!activity.isFinishing()) {
                String title = activity.getString(R.string.error);
                String message = activity.getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_);
                String positiveButton = activity.getString(android.R.string.yes);
                String negativeButton = activity.getString(android.R.string.no);

                DialogUtils.showSimpleQuestionDial(activity, R.style.ThemeLightAlertDialog,
                        0, title, message, positiveButton, negativeButton, new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogResponse(boolean z, Object o) {
                        if (z) {
                            purchaseIssue(activity, i);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object o) {

                    }
                }, null);
            }
        } else if (error.getErrorCode() == ErrorCode.IssueAlreadyBoughtError) {
            Log.w("IssuePresenter", "You must manage the 'IssueAlreadyBoughtError' inside your view");
        }
    }

    @Override
    public void onFirstPartCompleted(String id, HashMap<String, Object> tags, boolean isCompleted) {
        // Missing tags default to the empty string, so events without them find no issue and
        // change nothing.
        String issueId = CollectionsUtils.optStringFromMap(tags, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, "SourceId", "");
        IssueKiosk i = getCachedIssueById(issueId);
        if (i != null) {
            KioskPart part = i.getPart(sourceId);
            if (part != null) {
                part.setFirstPartDownloaded(true);
                part.setFirstPartProgress(100);
            }
        }
        notifyIssueChanged(i);
    }

    @Override
    public void onProgressChanged(String id, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {
        String issueId = CollectionsUtils.optStringFromMap(tags, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, "SourceId", "");
        IssueKiosk i = getCachedIssueById(issueId);
        if (i != null) {
            KioskPart part = i.getPart(sourceId);
            if (part != null) {
                // Any progress event marks the part active and downloading. This also brings a
                // paused part back to downloading once events resume.
                part.setActive(true);
                part.setDownloading(true);
                part.setFirstPartProgress(firstPartProgress);
                part.setGlobalProgress(globalProgress);
            }
        }
        notifyIssueChanged(i);
    }

    @Override
    public void onCanceled(String id, HashMap<String, Object> tags) {
        String issueId = CollectionsUtils.optStringFromMap(tags, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, "SourceId", "");
        IssueKiosk i = getCachedIssueById(issueId);

        // For multi-part sources, the stored hash is blanked so the partial files are not taken to
        // match the current hash. The state is then reset from what the download manager still
        // holds.
        if (i != null && i.getPart(sourceId).getKind() == SourceKind.MULTI_PART) {
            // Reset the stored source hash for multi-part files.
            KioskPreferences.storeString(appContext, issueId, sourceId, "");
        }

        if (i != null) {
            resetSourceState(i, sourceId);
        }
    }

    @Override
    public void onCompleted(String id, HashMap<String, Object> tags) {
        String issueId = CollectionsUtils.optStringFromMap(tags, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, "SourceId", "");
        IssueKiosk i = getCachedIssueById(issueId);
        if (i != null) {
            KioskPart part = i.getPart(sourceId);
            if (part != null) {
                part.setActive(false);
                part.setDownloading(false);
                part.setPaused(false);
                // Completion sets both progress values to 100 and clears the active, downloading
                // and paused flags, so the part shows only as downloaded.
                part.setFirstPartProgress(100);
                part.setGlobalProgress(100);
                part.setDownloaded(true);
                part.setFirstPartDownloaded(true);
            }
        }
        notifyIssueChanged(i);
    }

    @Override
    public void onExceptionOccurred(String id, HashMap<String, Object> tags, Exception e) {
        String issueId = CollectionsUtils.optStringFromMap(tags, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(tags, "SourceId", "");
        IssueKiosk i = getCachedIssueById(issueId);
        if (i != null) {
            // Clears the stored hash for this source before the state is reset.
            KioskPreferences.storeString(appContext, issueId, sourceId, null);

            resetSourceState(i, sourceId);
        }
        // A cancellation is not shown to the user as an error. Every other exception is shown to
        // the DownloadListeners as IssueNotFoundError, and all exceptions are still logged.
        if (e != null && !(e instanceof CancellationException)) {
            notifyError(ConnectionErrorFactory.getInstance(appContext).createError(ErrorCode.IssueNotFoundError));
        }
        if (issueId != null) {
            ErrorReporter.log("Failed to Download issue " + issueId);
        }
        ErrorReporter.logException(e);
    }

    @Override
    public void onCacheTrimmed() {

    }

    protected void notifyIssueChanged(@NonNull IssueKiosk i) {
        // The null check lets the download callbacks pass a lookup result straight through when
        // the issue is not cached.
        if (i != null) {
            i.notifyObservers();
        }
    }

    protected void notifyError(ConnectionError error) {
        for (DownloadListener l : listeners) {
            l.onError(error);
        }
    }

    protected void notifyLoading(boolean isLoading) {
        for (DownloadListener l : listeners) {
            l.onLoading(isLoading);
        }
    }

    /**
     * Shows an alert dialog only when storage is not mounted; otherwise it does nothing.
     */
    protected void showStorageError(boolean mounted) {
        if (!mounted) {
            showQuestion(android.R.drawable.ic_dialog_alert,
                    appContext.getString(R.string.error),
                    appContext.getString(android.R.string.no), null);
        }
    }

    @Override
    public void refresh() {
        // Delegates to the backend's cancelRequests. Nothing is reloaded here.
        issueService.cancelRequests();
    }

    @Override
    public void stopDownloads() {
        // Delegates to the backend's clearCache; the Zave download manager is not called here.
        issueService.clearCache();
    }

    @Override
    public void cancelDownloads() {
        // Calls refresh first, then stopDownloads. Purchase success uses this before deleting
        // previews.
        refresh();
        stopDownloads();
    }


    @Override
    public void reattach(DialogListener dialogListener) {
        addListener(dialogListener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadIssue(@NonNull String id, int flags, @NonNull final ResultCallback<IssueKiosk> callback) {
        // Each loader passes its result through toIssueKiosk or toIssueKiosks before calling the
        // caller's callback, so results are cached and reuse existing instances. The HTTP code and
        // the error are forwarded unchanged.
        issueService.loadItemDetails(id, flags, new ResultCallback<Issue>() {
            @Override
            public void onResult(@Nullable Issue issue, int httpCode, @NonNull ConnectionError error) {
                callback.onResult(toIssueKiosk(issue, flags), httpCode, error);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadIssues(@NonNull List<String> ids, int flags, @NonNull final ResultCallback<List<IssueKiosk>> callback) {
        issueService.loadItemsByIds(ids, flags, new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(@Nullable List<Issue> result, int httpCode, @NonNull ConnectionError error) {
                callback.onResult(toIssueKiosks(result, flags), httpCode, error);
            }
        });
    }

    @Override
    public void loadIssueList(@NonNull String refId, int sourceFormats, @NonNull final ResultCallback<List<IssueKiosk>> callback) {
        issueService.searchItemsByTitle(refId, sourceFormats, new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(@Nullable List<Issue> result, int httpCode, @NonNull ConnectionError error) {
                callback.onResult(toIssueKiosks(result, sourceFormats), httpCode, error);
            }
        });
    }

    @Override
    public void loadIssuesPage(@NonNull String searchKeyword, int sourceFormats, int numItemPerPage, int pageOffset, @NonNull final ResultCallback<List<IssueKiosk>> callback) {
        issueService.searchItems(searchKeyword, sourceFormats, numItemPerPage, pageOffset, new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(@Nullable List<Issue> result, int httpCode, @NonNull ConnectionError error) {
                callback.onResult(toIssueKiosks(result, sourceFormats), httpCode, error);
            }
        });
    }

    @Override
    public void searchIssues(@NonNull String searchKeyword, int sourceFormats, int numItemPerPage, int pageOffset, @Nullable Map<String, Object> filters, @NonNull final ResultCallback<List<IssueKiosk>> callback) {
        // Builds a category query from the keyword, filters, limit and offset, then reuses
        // loadIssuesWithFilter, so the results are wrapped and cached the same way.
        IssueCategoryQuery issueCategoryQuery = (IssueCategoryQuery) new IssueCategoryQuery.IssueCategoryQueryBuilder(searchKeyword)
                .setFilters(filters)
                .setLimit(numItemPerPage)
                .setOffset(pageOffset)
                .build();



        loadIssuesWithFilter(sourceFormats, issueCategoryQuery, callback);
    }

    @Override
    public void loadIssuesWithFilter(int sourceFormats, @NonNull IssueCategoryQuery query, @NonNull final ResultCallback<List<IssueKiosk>> callback) {
        issueService.loadItemsByRequest(sourceFormats, query, new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(@Nullable List<Issue> result, int httpCode, @NonNull ConnectionError error) {
                callback.onResult(toIssueKiosks(result, sourceFormats), httpCode, error);
            }
        });
    }

    @Override
    public void loadIssuesPaged(int sourceFormats, int numItemPerPage, int pageOffset, @Nullable Map<String, Object> filters, @NonNull final ResultCallback<List<IssueKiosk>> callback) {
        issueService.loadItems(sourceFormats, numItemPerPage, pageOffset, filters, new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(@Nullable List<Issue> result, int httpCode, @NonNull ConnectionError error) {
                callback.onResult(toIssueKiosks(result, sourceFormats), httpCode, error);
            }
        });
    }

    @Override
    public void loadIssuesPagedSorted(int sourceFormats, int numItemPerPage, int pageOffset, @Nullable Map<String, Object> filters, @Nullable Filter2 scopeFilter, @Nullable SortOrder listSort, @NonNull final ResultCallback<List<IssueKiosk>> callback) {
        issueService.loadFilteredItems(sourceFormats, numItemPerPage, pageOffset, filters, scopeFilter, listSort, new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(@Nullable List<Issue> result, int httpCode, @NonNull ConnectionError error) {
                callback.onResult(toIssueKiosks(result, sourceFormats), httpCode, error);
            }
        });
    }

    @Nullable
    private List<IssueKiosk> toIssueKiosks(List<Issue> issues, int sourceFormats) {
        // A null result stays null instead of becoming an empty list, so callers can tell "no
        // response" apart from "no issues".
        return issues != null ? wrapAndCacheIssues(issues, (sourceFormats | 0x200) > 0) : null;
    }

    @Nullable
    private IssueKiosk toIssueKiosk(Issue issue, int sourceFormats) {
        return issue != null ? wrapAndCacheIssue(issue, (sourceFormats | 0x200) > 0) : null;
    }

    /**
     * Receives everything needed to open the reader: the zaveId is the issue/source download key,
     * and dataUrl is the cached path or the download destination.
     */
    public interface ReaderListener {

        void onReaderOpen(Activity activity, IssueKiosk issue, String sourceId, String zaveId, String dataUrl, Map<String, Object> opts);
    }

    /**
     * Shared by every presenter operation: loading toggles around fetches and purchases, and
     * errors come from failed fetches and downloads.
     */
    public interface DownloadListener {

        void onLoading(boolean isLoading);

        void onError(ConnectionError error);
    }

    /**
     * Called after deleteSourceFiles has reset the part's state. It runs on the main thread, so
     * the download that follows sees the cleared flags.
     */
    public interface CompletionCallback {

        void onComplete();
    }

}
