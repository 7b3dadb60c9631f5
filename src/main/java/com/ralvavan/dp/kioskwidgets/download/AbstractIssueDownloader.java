/*
 * Manages how kiosk issues are downloaded, checked for a new version and opened, using the zave
 * download manager. Changes are pushed to each issue's observers and to every registered list
 * listener. openOrDownload fetches the content source again and compares its hash with the one
 * that startDownload saved in KioskPreferences. If they differ, promptNewVersion offers
 * clearAndRedownload followed by startDownload. Otherwise the issue is opened, and a multi-part
 * download is started first if one is neither finished nor running. startDownloadIfPossible checks
 * storage and the connection before fetchAndDownload, which fetches a missing URL and then calls
 * startDownload. CacheToggle is enabled before each fetch or delete and disabled once it finishes
 * or fails.
 */
package com.ralvavan.dp.kioskwidgets.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.ProductListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.cache.CacheToggle;
import com.ralvavan.dp.kioskwidgets.cache.CacheListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.preferences.KioskPreferences;
import com.ralvavan.dp.kioskwidgets.presenter.BaseKioskPresenter;
import com.ralvavan.dp.kioskwidgets.presenter.ExtendedResultListener;
import com.ralvavan.dp.kioskwidgets.presenter.ResultListener;
import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.DialogUtils.SimpleQuestionListener;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import es.rba.historianationalgeographic.android.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public abstract class AbstractIssueDownloader extends BaseKioskPresenter implements ProductListener, CacheListener, ZaveDownloadManagerListener {

    /**
     * The default displayer. openIssue uses it, and openIssueWithDisplayer falls back to it when
     * given no displayer.
     */
    protected ResultListener   presenter;
    /**
     * notifyListeners walks a snapshot of this copy-on-write list, so listeners can be added or
     * removed during a notification without a ConcurrentModificationException.
     */
    protected CopyOnWriteArrayList<IssueListListener> listeners;
    /**
     * findIssue searches this list, and each listener receives the whole list on every
     * notification.
     */
    protected List<IssueKiosk>                        issues;

    protected static final Handler mainHandler  = SafeHandler.getInstance().createHandler();

    protected static boolean downloadInProgress = false;
    private static long retryDelayMs = 2000L;

    // Method to override ====================================================================================

    /**
     * Create a new task for the download manager.
     *
     * @param issueKiosk
     * @param isPreview
     * @return
     */
    protected abstract TaskInfo createTaskInfo(IssueKiosk issueKiosk, boolean isPreview);

    /**
     * Removes the downloaded content of the given source in the background, then resets its download state.
     */
    public void clearAndRedownload(final IssueKiosk issue, final String sourceId, final IssueController.DownloadCallback callback) {
        // When the issue is null or has no part for sourceId, nothing happens and the callback
        // never fires.
        if (issue == null || issue.getPart(sourceId) == null)
            return;

        // Enable the cache
        CacheToggle.getInstance().enable();

        // The part is flagged as requested, and observers are told, before the delete starts, so
        // they see the reset as pending while the files are removed.
        issue.getPart(sourceId).setRequested(true);

        notifyIssueChanged(issue);
        notifyListeners();

        // doInBackground runs on a worker thread. onPostExecute then runs on the main thread, so
        // the part reset and every notification below happen only after the delete has finished.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; deletes the destination keyed by the zave id of the
                // given source.
                String path = ZaveDownloadManager.getInstance(context).getFinalDestPath(zaveIdFor(issue, sourceId));
                FileUtils2.delete(path);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Stop cache
                CacheToggle.getInstance().disable();

                // Clears both downloaded flags and sets both progress values to 0, so the part
                // looks as if it was never downloaded. The requested flag is cleared last.
                issue.getPart(sourceId).setDownloaded(false);
                issue.getPart(sourceId).setFirstPartDownloaded(false);

                issue.getPart(sourceId).setGlobalProgress(0);
                issue.getPart(sourceId).setFirstPartProgress(0);

                issue.getPart(sourceId).setRequested(false);

                notifyIssueChanged(issue);
                notifyListeners();

                // The callback is optional. promptNewVersion passes one that starts the download
                // again once this reset is done.
                if (callback != null) {
                    callback.onDone();
                }
            }
        }.execute((Void)null,(Void)null,(Void)null);

    }

    // Issue management ====================================================================================

    public IssueKiosk findIssue(String id) {
        // The whole list is always scanned, so when ids repeat the last match is returned. Returns
        // null when nothing matches. The id must not be null, since contentEquals is called with
        // it.
        IssueKiosk issueKioskToRet = null;
        for (IssueKiosk issueKiosk : issues) {
            if (issueKiosk.getId().contentEquals(id)) {
                issueKioskToRet = issueKiosk;
            }
        }
        return issueKioskToRet;
    }

    // Download management ====================================================================================

    private void startDownloadIfPossible(IssueKiosk issue, boolean isPreview) {


        // aPaId holds whether an internet connection is available. isEmptyStorage is true when
        // external storage is mounted.
        boolean aPaId = Internet.checkInternetConnection(context);
        boolean isEmptyStorage = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);


        //check external storage
        if (!isEmptyStorage) {
            onStorageChecked(isEmptyStorage, true);
            return;
        }

        if (!aPaId) {
            showNoConnection(aPaId, true);
            return;
        }

        // Reached only when storage is mounted and a connection is available.
        fetchAndDownload(issue, isPreview);

    }

    /**
     * Triggers the download of the given issue. The source is fetched first when it has no download URL yet.
     * <p/>
     * This can be a long task.
     *
     * @param issue
     */
    protected void fetchAndDownload(final IssueKiosk issue, final boolean isPreview) {

        // Picks the preview or the content part according to the flag. If the issue has no such
        // part, the cache is disabled and nothing is downloaded.
        final Source source = issue.findPart(isPreview ? SourceType.PREVIEW : SourceType.CONTENT);
        // Every path below disables the cache again: the error callback and the missing-source
        // branch do it directly, and every other path does it inside startDownload.
        CacheToggle.getInstance().enable();

        if (source != null) {
            // An empty URL means the source has not been fetched yet, so kioskManager.downloadItem
            // fetches it asynchronously and the download continues in the callback.
            if (TextUtils.isEmpty(issue.getPart(source.getId()).getUrl())) {

                kioskManager.downloadItem(issue, source.getId(), new IssueReadyListener() {

                    @Override
                    public void onIssueReady(Issue fetchedIssue, Source fetchedSource, ConnectionError error) {
                        if (ConnectionError.isNoError(error)) {
                            // The parts are rebuilt before startDownload, which reads the URL,
                            // hash, kind and zave parts from the part. Note the call uses the
                            // fetched source's id.
                            issue.rebuildParts();

                            startDownload(issue, fetchedSource.getId());
                        } else {
                            // Stop cache
                            CacheToggle.getInstance().disable();
                        }
                    }
                });
            } else {
                startDownload(issue, source.getId());
            }

        } else {
            // Stop cache
            CacheToggle.getInstance().disable();
        }
    }

    /**
     * Start the download with the zave download manager. Does nothing if the source is null.
     *
     * @param issue
     * @param sourceId
     */
    protected void startDownload(IssueKiosk issue, String sourceId) {
        // For a null issue or an unknown sourceId, this skips straight to disabling the cache.
        if (issue != null && issue.getPart(sourceId) != null) {
            KioskPart part = issue.getPart(sourceId);

            //Store the version of the downloaded source
            if (!TextUtils.isEmpty(part.getHash())) {
                KioskPreferences.storeString(context, issue.getId(), sourceId, part.getHash());
            }

            ZaveDownloadManager manager = ZaveDownloadManager.getInstance(context);
            String zaveId = zaveIdFor(issue, sourceId);
            // When the download is not finished, the part is marked active and not downloading.
            // Its progress values start from whatever the manager already holds for this zave id.
            if (!manager.isDownloaded(zaveId)) {
                part.setActive(true);
                part.setDownloading(false);
                part.setGlobalProgress(manager.getGlobalProgress(zaveId));
                part.setFirstPartProgress(manager.getFirstPartProgress(zaveId));

                notifyIssueChanged(issue);
                notifyListeners();

                // The subclass builds the task. The preview flag comes from the part's type, not
                // from the caller.
                TaskInfo screenTaskInfo = createTaskInfo(issue, issue.getPart(sourceId).getType() == SourceType.PREVIEW);

                //Extras will be passed to the listener when the zave download manager success to download or unzip
                HashMap<String, Object> extras = new HashMap<String, Object>();
                // These two ids identify the issue and part when the manager reports back for this
                // download.
                extras.put("IssueId", issue.getId());
                extras.put("SourceId", sourceId);

                // Only MULTI_PART sources use the MULTIPART zave type. Every other kind uses
                // SINGLEPART.
                ZaveType zaveType = ZaveType.SINGLEPART;
                if (part.getKind() == SourceKind.MULTI_PART) {
                    zaveType = ZaveType.MULTIPART;
                }
                // This downloader is registered before getZave starts, so it is already listening
                // when the manager reports on this download.
                manager.addListener(this);
                manager.getZave(context, zaveId, part.getUrl(), screenTaskInfo, zaveType, null, null, part.getZaveParts(), extras);
            } else {
                // When the download is already finished, the part is set to complete: both
                // progress values at 100, marked downloaded and inactive. getZave is not called.
                part.setGlobalProgress(100);
                part.setFirstPartProgress(100);
                part.setFirstPartDownloaded(true);
                part.setActive(false);
                part.setDownloaded(true);

                notifyIssueChanged(issue);
                notifyListeners();

            }
        }
        // Stop cache
        CacheToggle.getInstance().disable();
    }


    /**
     * Asks the user whether to update. Yes clears the local copy, then downloads again through the
     * callback. No opens the issue through presenter. Cancelling does nothing.
     */
    protected void promptNewVersion(final IssueKiosk issue, final String sourceId) {
        showQuestion(
                android.R.drawable.ic_dialog_alert,
                context.getResources().getString(R.string.afdpkw_dialog_title_information),
                context.getResources().getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__),
                new SimpleQuestionListener() {
                    @Override
                    public void dialogResponse(boolean ok, Object questionTag) {
                        if (ok) {
                            clearAndRedownload(issue, sourceId, new IssueController.DownloadCallback() {

                                @Override
                                public void onDone() {
                                    // Runs only after clearAndRedownload has deleted the files and
                                    // reset the part's state on the main thread.
                                    startDownload(issue, sourceId);
                                }
                            });
                        } else {
                            openIssue(issue, false);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object questionTag) {
                    }
                });
    }

    // Listeners management ====================================================================================

    public void openIssue(IssueKiosk issue, boolean isArchive) {
        // With presenter as the displayer and no extras, onItemSelected is always used. isArchive
        // is passed on as the isPreview argument.
        openIssueWithDisplayer(presenter, issue, isArchive, null);
    }

    /**
     * Display the issue using the given {@link ResultListener}. If this {@link ResultListener} is an {@link ExtendedResultListener} and an extras {@link Map} is given, the {@link ExtendedResultListener#onItemSelectedWithExtras} method will be used, else the
     * {@link ResultListener#onItemSelected} will be used.
     *
     * @param displayer  the displayer to use to open the issue
     * @param issue      the issue to open
     * @param isPreview  if the preview source is requested
     * @param extras     nullable. An extra object
     */
    public void openIssueWithDisplayer(ResultListener displayer, IssueKiosk issue, boolean isPreview, Map<String, Object> extras) {
        if (displayer != null) {
            // Only a non-preview opening marks the issue as read, stamps it with the current date
            // and saves it through kioskManager.
            if (!isPreview) {
                issue.setReadDate(new Date());
                issue.setRead(true);
                kioskManager.saveIssue(issue, false);
            }
            if (displayer instanceof ExtendedResultListener && extras != null) {
                ((ExtendedResultListener) displayer).onItemSelectedWithExtras(AbstractIssueDownloader.this, issue, isPreview, extras);
            } else {
                displayer.onItemSelected(AbstractIssueDownloader.this, issue, isPreview);
            }
        } else {
            // A null displayer is replaced by presenter, keeping the same issue, flag and extras.
            openIssueWithDisplayer(presenter, issue, isPreview, extras);
        }
    }

    protected void notifyListeners() {
        // Each listener receives the same full issues list, not just the issue that changed.
        for (IssueListListener listener : listeners) {
            listener.onIssuesUpdated(issues);
        }
    }

    protected void notifyIssueChanged(IssueKiosk issue) {
        // A null issue is ignored. Otherwise only that issue's own observers are told.
        if (issue != null) {
            issue.notifyObservers();
        }
    }

    public static String zaveIdFor(IssueKiosk issue, String sourceId) {
        // The type is left null, so buildZaveId looks it up from the issue's part.
        return buildZaveId(issue, sourceId,(SourceType)null);
    }
    public static String zaveIdFor(IssueKiosk issue, Source source) {
        // For a null source, sourceId stays null, so buildZaveId returns the bare issue id.
        String sourceId = null;
        SourceType sourceType = null;
        if(source!=null){
            sourceId = source.getId();
            sourceType = source.getType();
        }
        return buildZaveId(issue, sourceId,sourceType);
    }
    /**
     * Builds the issue id plus "-preview" when the type, whether given or looked up, is PREVIEW.
     * For example, issue "42" gives "42-preview" for a preview part and "42" for a content part. A
     * null kiosk gives null. An empty issue id or source id returns the issue id unchanged.
     */
    public static String buildZaveId(IssueKiosk kiosk , String sourceId, SourceType sourceType){
        if(kiosk==null){
            return null;
        }

        String issueId = kiosk.getId();
        if(TextUtils.isEmpty(issueId)||TextUtils.isEmpty(sourceId)){
            return issueId;
        }
        StringBuilder zaveId = new StringBuilder(issueId);

        // A type given by the caller takes priority over the part lookup. An unknown source id
        // with no given type adds no suffix.
        if(sourceType==null&&kiosk!=null){
            KioskPart part = kiosk.getPart(sourceId);
            if(part!=null){
                sourceType = part.getType();
            }
        }
        if(sourceType==SourceType.PREVIEW){
            zaveId.append("-preview");
        }

        return zaveId.toString();
    }

    // Default implementations ====================================================================================

    protected void showNoConnection(boolean aPaId, boolean isPreview) {
        // A dialog is shown only when there is no connection. The null listener means the user's
        // answer is not handled.
        if (!aPaId) {
            showQuestion(
                    android.R.drawable.ic_dialog_alert,
                    context.getResources().getString(R.string.no_connection),
                    context.getResources().getString(R.string.no_network__please_try_again), null);
        }
    }

    /**
     * Empty by default, so when storage is not mounted the download stops silently unless a
     * subclass overrides this.
     */
    protected void onStorageChecked(boolean isEmptyStorage, boolean isPreview) {

    }

    // Other ====================================================================================

    public void openOrDownload(final ResultListener displayer, View view, final IssueKiosk issue, final Map<String, Object> extras){
        // The issue must have a content part, because its id is read below without a null check.
        KioskPart contentSource = issue.findPart(SourceType.CONTENT);

        // When offline, the issue opens straight away with no version check and no download.
        if (!Internet.checkInternetConnection(context)) {
            openIssueWithDisplayer(displayer, issue, false, extras);
            return;
        }

        // The cache is on only while the content source is fetched again. The callback turns it
        // off first, whatever the result.
        CacheToggle.getInstance().enable();

        // Here we fetch again the source.
        kioskManager.downloadItem(issue, contentSource.getId(), new IssueReadyListener() {
            @Override
            public void onIssueReady(Issue issueSend, Source source, ConnectionError connectionError) {
                // Disable the cache
                CacheToggle.getInstance().disable();

                // The parts are rebuilt even when the fetch failed.
                issue.rebuildParts();
                if(ConnectionError.isNoError(connectionError)){
                    // Reads the hash that startDownload saved under the issue id joined to the
                    // source id.
                    final String version = KioskPreferences.loadString(context, issueSend.getId(), source.getId());

                    // If a 'version' is stored for the issue but it differs from the one fetched from the server
                    boolean isDifferent = !TextUtils.isEmpty(version) && !(source.getHash().contentEquals(version) || source.getHashUBIH().contentEquals(version));
                    // A missing saved version never counts as different. Either server hash may
                    // match: if "a1" is saved and the server sends hash "b2" with hashUBIH "a1",
                    // the issue simply opens.
                    if (isDifferent) {
                        // The issue is not opened here. Whether it opens, or is downloaded again,
                        // depends on the user's answer to the prompt.
                        promptNewVersion(issue, source.getId());
                        notifyIssueChanged(issue);
                        notifyListeners();
                    }else{
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels the notification tagged with the issue id and id 0 before the
                        // issue is opened.
                        notificationManager.cancel(issue.getId(), 0);

                        final String zaveId = zaveIdFor(issue, source);
                        boolean isDownloading = ZaveDownloadManager.getInstance(context).getTaskFromZaveId(zaveId) != null;
                        boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(zaveId);
                        // Only a multi-part source that is neither downloaded nor queued starts a
                        // content download. The issue then opens right away without waiting for
                        // it.
                        if(source.getKind() == SourceKind.MULTI_PART && !isDownloaded &&!isDownloading){
                            startDownloadIfPossible(issue, false);
                        }
                        openIssueWithDisplayer(displayer, issue, false, extras);
                    }
                }
                else{
                    // When the fetch fails, the notification is still cancelled and the issue
                    // opened, without any version check.
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(issue.getId(), 0);
                    openIssueWithDisplayer(displayer, issue, false, extras);
                }

            }
        });
    }

    protected AbstractIssueDownloader() {
        super(null);
    }
}
