/*
 * Turns incoming push payloads into status-bar notifications and, for new-content pushes, into
 * background issue downloads. handlePush parses the map, posts a stacked notification, and either
 * fetches the issue and its source at once or first waits for KioskKitController to become ready.
 * While waiting, pushes are queued in pendingPushes and this object is registered as a
 * ProductListener; onReady replays the queue through fetchIssueAndSource. downloadIssue then hands
 * the chosen source to ZaveDownloadManager, and removePendingIssue or dropPendingPush removes the
 * push and unregisters the listener once the queue is empty. The public static fields (icons,
 * title, launcher class, display options, listeners, factory) are read on every push, so they must
 * be set before the first push arrives.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.FlagListener;
import com.ralvavan.dp.kioskkit.callback.IssueListener;
import com.ralvavan.dp.kioskkit.callback.ProductListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.download.AbstractIssueDownloader;
import com.ralvavan.dp.kioskwidgets.download.IssueController;
import com.ralvavan.dp.kioskwidgets.issue.presenter.IssuePresenter;
import com.ralvavan.dp.kioskwidgets.presenter.CachePaths;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.preferences.KioskPreferences;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.RightBottomShadowImageProcessor;
import com.ralvavan.utils.notifications.NotificationStackWrapper;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import es.rba.historianationalgeographic.android.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PushController2 implements ProductListener {

    // notification settings
    public static Class<?> launcherClass;
    /**
     * Drawable resource id decoded as the notification's large icon and reused as the download
     * task's persistent notification icon.
     */
    public static int largeIconRes;
    public static int smallIconRes;
    public static String appTitle;

    // preferred part of an issue to download
     public static class DisplayOptions{
     /**
      * These defaults are only seen before the constructor runs, because the constructor
      * overwrites both fields.
      */
     SourceInfo.SourceType type = SourceInfo.SourceType.CONTENT;
     SourceInfo.SourceFormat mode = SourceInfo.SourceFormat.UNKNOW;

     public DisplayOptions(SourceInfo.SourceType type,
     SourceInfo.SourceFormat mode) {
     this.type = type;
     this.mode = mode;
     }
    }

    /**
     * When null, downloadIssue skips the best-part search and builds a Source straight from the
     * issue and its SourceInfo.
     */
    public static DisplayOptions displayOptions;

    // set either primaryListener or secondaryListener

    // if true, zave ids are computed by IssueController,
    // else by AbstractIssueDownloader
    public static boolean usePrimaryListener = true;

    /**
     * Registered on ZaveDownloadManager in preference to secondaryListener when both are set.
     * Which one is registered does not depend on usePrimaryListener, which only picks how the zave
     * id is computed.
     */
    public static IssueController primaryListener;

    // if true, request issue and source with the title identifier of the PushData only
    // rather than issue identifier + title identifier
    public static boolean skipSourceRequest = false;

     /**
      * Optional override for createTaskInfo. When null, a default TaskInfo is built from the
      * string resources and launcherClass.
      */
     public static TaskInfoFactory taskInfoFactory;
     public static AbstractIssueDownloader secondaryListener;

    /**
     * Pushes waiting for KioskKit to become ready. Entries are added only by ensureKioskKitReady
     * and removed by removePendingIssue or dropPendingPush.
     */
    private List<PushData> pendingPushes;
    private Context context;
    /**
     * Reassigned from KioskKitController.getInstance on each fetch or readiness check, so it holds
     * the last controller used for listener removal.
     */
    private KioskKitController kioskKit;

    public PushController2(Context context) {
        this.context = context;
        this.pendingPushes = new ArrayList<>();
    }

    /**
     * Handles a received push.
     *
     * @return false if the push data could not be parsed
     */
    public boolean handlePush(Map<String, String> rawData) {

        // A null result means the map could not be parsed. The method then returns false without
        // any notification or download.
        PushData data = PushData.parse(rawData);

        if (data == null)
            return false;

        // is it a new content ?
        if (data.isNewContent()) {
            // Defaults to true when the preference was never written, so a fresh install downloads
            // in the background.
            if (isBackgroundDownloadAllowed(context)) {
                Log.i("PushReceiver", "PushController is Content available (is subscribed : " + data.isContentAvailable() + ", isTester : " + ConnectionHelper.getInstance(context).isConnected() + ")");

                // check if empty push
                if (!isEmptyPush(data)) {
                    // show on status bar
                    showNotification(data);
                }

                // With a connection the issue is fetched straight away. Without one,
                // content-available pushes go through the readiness check and queue first, and all
                // others are fetched directly.
                if(ConnectionHelper.getInstance(context).isConnected()) {

                    fetchIssueAndSource(data);
                }
                else {
                    if (data.isContentAvailable()) {
                        // start background download in kioskkit
                        ensureKioskKitReady(data);
                    } else {
                        fetchIssueAndSource(data);
                    }
                }
            } else {
                // Background downloads are disabled, so the push only produces a notification and
                // nothing is fetched.
                Log.i("PushReceiver", "PushController is Adaptative");
                // show on status bar
                showNotification(data);
            }

        } else {
            // else it is just a notification to show on the status bar
            Log.i("PushReceiver", "PushController is Notification");
            showNotification(data);
        }
        // Reached for every parsed push, whatever branch ran, so true does not mean a download
        // started.
        return true;
    }

    public void showNotification(@NonNull PushData data) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
        if (bm != null) {
            b.setLargeIcon(bm);
        }
        b.setSmallIcon(smallIconRes);

        b.setStyle(new NotificationCompat.BigTextStyle().bigText(data.getAlert()));
        b.setAutoCancel(true);
        b.setContentTitle(appTitle);
        b.setContentText(data.getAlert());
        b.setTicker(data.getAlert());

        // A result of 0 is PackageManager.PERMISSION_GRANTED. The vibration pattern starts at
        // once, vibrates 500 ms, pauses 250 ms, then vibrates 500 ms.
        if (context.checkCallingOrSelfPermission("android.permission.VIBRATE") == 0) {
            long[] pattern = {0, 500, 250, 500};
            b.setVibrate(pattern);
        }

        // Creates an explicit intent for an
        // Activity in your app
        Intent resultIntent = new Intent();

        // Without launcherClass the intent has no target component, but the notification is still
        // posted.
        if (launcherClass != null) {
            resultIntent.setClass(context, launcherClass);
            resultIntent.putExtra("extra_push_received", true);
            // A fresh random id per notification makes each intent carry distinct extras.
            resultIntent.putExtra("extra_push_id", UUID.randomUUID().toString());
            // put extra info for opening issue
            // (title id + issue name)
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String titleIdentifier = data.getTitleId();
            String issueIdentifier = data.getIssueName();
            // The title and issue extras are added only together, so a receiver that finds one can
            // rely on the other being present.
            if (!TextUtils.isEmpty(titleIdentifier) && !TextUtils.isEmpty(issueIdentifier)) {
                resultIntent.putExtra("extra_push_title", titleIdentifier);
                resultIntent.putExtra("extra_push_issue", issueIdentifier);
            }
        } else {
            Log.w("PushReceiver", "Launcher Class not set properly");
        }

        String baseDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date());
        baseDate += " - ";
        String baseMessage = StringUtils.firstNonNullOrEmpty(data.getIssueId(), data.getAlert());
        // New-content and plain-alert pushes are stacked under two separate fixed ids, so each
        // kind keeps its own count and summary.
        if (data.isNewContent()) {
            List<String> stack = NotificationStackWrapper.loadDisplayedNotifications(context, 11721612);
            // Adds one for the notification about to be posted. For example, with two already
            // displayed, the title is formatted with 3 and replaces appTitle. With none displayed,
            // size is 1 and appTitle stays.
            int size = stack.size() + 1;
            String titleNotifContent = String.format(Locale.getDefault(), context.getResources().getString(R.string.push_new_issues), size);
            if (size > 1) {
                b.setContentTitle(titleNotifContent);
            }
            Log.i("PushReceiver", "send notifications on new content channel");
            NotificationStackWrapper.postStackedNotification(context,
                    11721612,
                    b,
                    largeIconRes,
                    smallIconRes,
                    -1,
                    titleNotifContent,
                    baseDate,
                    baseMessage,
                 appTitle,
                    resultIntent, null);
        } else {
            List<String> stack = NotificationStackWrapper.loadDisplayedNotifications(context, 11721611);
            int size = stack.size() + 1;
            String titleNotifAlert = String.format(Locale.getDefault(), context.getResources().getString(R.string.push_new_alerts), size);
            if (size > 1) {
                b.setContentTitle(titleNotifAlert);
            }
            Log.i("PushReceiver", "send notifications on alert channel");
            NotificationStackWrapper.postStackedNotification(context,
                    11721611,
                    b,
                    largeIconRes,
                    smallIconRes,
                    -1,
                    titleNotifAlert,
                    baseDate,
                    baseMessage,
                 appTitle,
                    resultIntent, null);
        }
    }

    public void ensureKioskKitReady(final PushData data) {
        // The singleton is stored in the field so that the callback and the later listener removal
        // use the same instance.
        kioskKit = KioskKitController.getInstance(context);
        kioskKit.initialize(new FlagListener() {
            @Override
            public void onFlag(boolean isInit) {
                // When initialization fails the push is only logged and is not queued, so nothing
                // will replay it.
                if (isInit) {
                    // check if kioskKit is ready
                    if (kioskKit.isReady()) {
                        // it is already ready, go
                        // download
                        fetchIssueAndSource(data);
                    } else {
                        // add this push data to the pending ones
                        pendingPushes.add(data);
                        // prepare kioskKit initialization
                        prepareKioskKit();
                        // The listener is registered before launchInitialization so that onReady
                        // is not missed. removePendingIssue unregisters it once pendingPushes is
                        // empty.
                        kioskKit.addProductListener(PushController2.this);
                        // launch kioskKit initialization and go on
                        // waiting
                        kioskKit.launchInitialization();
                    }

                } else {
                    Log.e("PushReceiver", "KioskKit initialization error : ");
                }
            }
        });
    }

    public static void setBackgroundDownloadAllowed(Context context, boolean isAllowed) {
        // The editor writes asynchronously through apply(). A read made at once from the same
        // SharedPreferences instance still sees the new value.
        SharedPreferences toto = context.getSharedPreferences("PushNotificationPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = toto.edit();
        e.putBoolean("AllowDownloadInBackground", isAllowed);
        e.apply();
    }

    public static boolean isBackgroundDownloadAllowed(Context context) {
        SharedPreferences toto = context.getSharedPreferences("PushNotificationPreferences", Context.MODE_PRIVATE);
        return toto.getBoolean("AllowDownloadInBackground", true);
    }

    // ProductListener interface

    @Override
    public void onReady(KioskKitController kioskKitController) {
        // Entries are not removed here. Each fetch result removes its push later, through
        // downloadIssue or dropPendingPush.
        for (PushData pushIssue : pendingPushes) {
            fetchIssueAndSource(pushIssue);
        }
    }

    /**
     * Readiness errors are not acted on, so queued pushes stay in pendingPushes and the listener
     * stays registered.
     */
    @Override
    public void onReadyError(KioskKitController kioskKitController, ConnectionError error) {

    }

    @Override
    public void onInitialized(KioskKitController kioskKitController) {

    }

    @Override
    public void onIssuesFetched(List<Issue> issuesList) {

    }

    @Override
    public void onError(KioskKitController kioskKitController, ConnectionError error) {
    }

    /**
     * Runs before launchInitialization so that autoSubscribe and the cover cache directory are
     * already in place when the new initialization starts.
     */
    private void prepareKioskKit() {
        KioskKitController.shutdown();
        KioskKitController.autoSubscribe = true;
        ImageLoader.CACHE_SDCARD_DIR_PATH = CachePaths.getCoversPath(context, "");
    }

    private void fetchIssueAndSource(@NonNull final PushData data) {
        // Gets the controller again each time, because this method can run from handlePush or from
        // onReady.
        kioskKit = KioskKitController.getInstance(context);
        kioskKit.initialize(new FlagListener() {
            @Override
            public void onFlag(boolean isInit) {

                // With skipSourceRequest the lookup uses only the push's title id. Otherwise the
                // issue name is sent together with the title id.
                if (skipSourceRequest) {
                    kioskKit.requestIssueAndSourceForTitle(data.getTitleId(), new IssueListener() {
                        @Override
                        public void onIssueLoaded(Issue
                                          issue,
                                      SourceInfo
                                          sourceInfo,
                                      ConnectionError
                                          error) {
                            if (ConnectionError.isNoError(error)) {
                                Log.i("PushReceiver", "issueAndSource done");
                                // A successful response that lacks either the issue or its source
                                // is treated like an error, and the push is dropped instead of
                                // downloaded.
                                if (issue != null &&
                                    sourceInfo != null) {
                                    downloadIssue(data, issue, sourceInfo);
                                } else {
                                    dropPendingPush(data);
                                }

                            } else {
                                Log.e("PushReceiver", "requestIssueAndSource error : " + error.getDescription());
                                dropPendingPush(data);
                            }
                        }
                    });
                } else {
                    // Mirrors the title-only branch above. Only the request differs; result
                    // handling is identical.
                    kioskKit.requestIssueAndSource(data.getIssueName(), data.getTitleId(), new IssueListener() {
                        @Override
                        public void onIssueLoaded(Issue
                                          issue,
                                      SourceInfo
                                          sourceInfo,
                                      ConnectionError
                                          error) {
                            if (ConnectionError.isNoError(error)) {
                                Log.i("PushReceiver", "issueAndSource done");
                                if (issue != null &&
                                    sourceInfo != null) {
                                    downloadIssue(data, issue, sourceInfo);
                                } else {
                                    dropPendingPush(data);
                                }

                            } else {
                                Log.e("PushReceiver", "requestIssueAndSource error : " + error.getDescription());
                                dropPendingPush(data);
                            }
                        }
                    });
                }

            }
        });
    }

    private static String buildCoverUrl(Context context, Issue issue) {

        // Cover thumbnail is requested as a square of 50 dp converted to pixels, keyed by the
        // issue's cover ids and version.
        int size = DensityUtils.dpToPx(50);
        return ImageUrlCache.getInstance(context).builder().setKeys(issue.getCoverIds()).setSize(new Point(size, size)).setVersion(issue.getVersion()).load();
    }

    private void downloadIssue(@NonNull PushData data, @NonNull Issue issue, @NonNull SourceInfo sourceInfo) {

        ZaveDownloadManager zave = ZaveDownloadManager.getInstance(context);

        // First checks whether the issue id itself is already downloaded. The zave id computed
        // below is checked separately later.
        if (!zave.isDownloaded(issue.getId())) {

            Source src = null;
            // findBestPart picks the part matching the preferred type and format. If none matches,
            // or no options are set, the source from the server response is used.
            if (displayOptions != null)
                src = IssueController.findBestPart(context, new IssueKiosk(issue), displayOptions.type, displayOptions.mode);
            if (src == null) {
                src = new Source(issue, sourceInfo);
            }

            String zaveId;

            // The hash is stored under the issue and source ids only when present, so an empty
            // hash never overwrites a stored one.
            if (!TextUtils.isEmpty(src.getHash())) {
                KioskPreferences.storeString(context, issue.getId(), src.getId(), src.getHash());
            }

            if (primaryListener != null) {
                zave.addListener(primaryListener);
            } else if (secondaryListener != null) {
                zave.addListener(secondaryListener);
            }

            // The zave id scheme must match the listener in use, because that listener recognises
            // downloads by this id.
            if (usePrimaryListener) {
                zaveId = IssueController.getZaveId(issue, src.getId());
            } else {
                zaveId = AbstractIssueDownloader.zaveIdFor(new IssueKiosk(issue), src.getId());
            }

            // Saved before the download starts, even if the zave id below turns out to be already
            // downloaded.
            IssuePresenter.saveLastIssueVersion(context, issue, src);

            if (!zave.isDownloaded(zaveId)) {

                TaskInfo taskInfoDownload = createTaskInfo(context, issue, src.getType() == SourceInfo.SourceType.PREVIEW);

                // For pushes with alert or issue text, the task's success fields are replaced with
                // empty values. Empty pushes keep the texts from createTaskInfo.
                if (!isEmptyPush(data)) {
                    taskInfoDownload.setSuccess("", "", null, null, "", "");
                }

                HashMap<String, Object> additionalInfos = new HashMap<String, Object>();
                additionalInfos.put("IssueId", issue.getId());
                additionalInfos.put("SourceId", src.getId());

                // Multi-part sources are downloaded piecewise from getZaveParts. Every other kind
                // is fetched as one file.
                ZaveDownloadManager.ZaveType urlType = (src.getKind() == SourceInfo.SourceKind.MULTI_PART) ? ZaveDownloadManager.ZaveType.MULTIPART : ZaveDownloadManager.ZaveType.SINGLEPART;

                // Updates the store element's status before the download is queued.
                notifyIssueStateUpdate(issue, src);

                zave.getZave(context, zaveId, src.getUrl(), sourceInfo.getDrm(), taskInfoDownload, urlType, null, null, src.getZaveParts(), additionalInfos);

            }
        } else {
            Log.w("PushReceiver", "Issue already downloaded");
        }

        // remove it from pendingPushes
        removePendingIssue(issue.getId());
    }

    public void notifyIssueStateUpdate(Issue issue, Source source) {
        StoreElementBuilder elementBuilder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
        // Marks the issue visible with status code 13 and sorts it by the given source.
        elementBuilder.apply(elementBuilder.item().withProduct(issue).withSortOrder(source).withVisible(true).withStatusCode(13));
    }

    @NonNull
    protected static TaskInfo createTaskInfo(Context context, @NonNull Issue issue, boolean isPreview) {

        // A configured factory fully replaces the default below and receives the issue wrapped as
        // an IssueKiosk; isPreview is ignored in that case.
        if (taskInfoFactory != null) {
            return taskInfoFactory.createTaskInfo(new IssueKiosk(issue), context);
        } else {

            int persistentNotificationIcon = largeIconRes;

            // The issue id doubles as the persistent notification id, so repeated downloads of the
            // same issue reuse one notification.
            String persistentNotificationId = issue.getId();

            String coverURL = buildCoverUrl(context, issue);
            RightBottomShadowImageProcessor coverProcessor = new RightBottomShadowImageProcessor();

            coverProcessor.setShadowSize(DensityUtils.dpToPx(6));
            // Alpha 120 of 255 gives a semi-transparent black shadow, 6 dp wide, at the right and
            // bottom of the cover.
            coverProcessor.setShadowColor(Color.argb(120, 0, 0, 0));

            AsyncImageView.getBitmapIdentifier(coverURL, null, coverProcessor);

            // The same intent is passed as both intent arguments of TaskInfo, so both
            // notifications built from them open the launcher with the title and issue extras.
            Intent mIntent = new Intent(context, launcherClass);

            mIntent.putExtra("extra_push_received", true);
            mIntent.putExtra("extra_push_id", UUID.randomUUID().toString());

            // put extra info for opening issue
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            mIntent.putExtra("extra_push_title", issue.getTitle().getId());
            mIntent.putExtra("extra_push_issue", issue.getId());

            String persistentNotificationTitle = context.getString(R.string.afdpkw_notif_persistent_title);

            String persistentNotificationText = issue.getName();

            String successNotificationTitle = issue.getName();

            // Preview downloads get a separate success text. Failure texts are the same whether or
            // not a retry is possible.
            String successNotificationText = context.getString(isPreview ? R.string.afdpkw_notif_preview_success_txt : R.string.afdpkw_notif_success_txt);

            String errorNotificationTitle = issue.getName();

            String errorNotificationText = context.getString(R.string.afdpkw_notif_failed_txt);

            String errorNoRetryNotificationTitle = issue.getName();

            String errorNoRetryNotificationText = context.getString(R.string.afdpkw_notif_failed_txt);

            return new TaskInfo(persistentNotificationId, persistentNotificationIcon, -1, null, null, mIntent, mIntent, null, persistentNotificationTitle, persistentNotificationText, successNotificationTitle, successNotificationText, errorNotificationTitle, errorNotificationText,
                                errorNoRetryNotificationTitle, errorNoRetryNotificationText);
        }
    }

    private void removePendingIssue(final String issueId) {
        Iterator<PushData> it = pendingPushes.iterator();
        while (it.hasNext()) {
            PushData tmp = it.next();
            // Removes every pending push whose issue name equals the given string, duplicates
            // included. Null entries and null names are skipped.
            if (tmp != null && tmp.getIssueName() != null && issueId.contentEquals(tmp.getIssueName())) {
                it.remove();
            }
        }
        // The listener is removed only when nothing is left to wait for. Otherwise onReady must
        // still be able to replay the remaining pushes.
        if (pendingPushes.isEmpty()) {
            Log.i("PushReceiver", "Pending downloads done !");
            kioskKit.removeProductListener(this);
        }
    }

    private void dropPendingPush(PushData data) {
        // Removes a single entry using PushData equality, unlike removePendingIssue, which matches
        // by issue name.
        pendingPushes.remove(data);
        // The null check covers a drop that happens before any controller was stored in the field.
        if (pendingPushes.isEmpty() && kioskKit != null) {
            kioskKit.removeProductListener(this);
        }
    }

    private boolean isEmptyPush(@NonNull
                                PushData data) {
        // TextUtils.isEmpty treats null as empty, so a push with neither an alert nor an issue id
        // counts as empty.
        return TextUtils.isEmpty(data.getAlert()) && TextUtils.isEmpty(data.getIssueId());
    }
}
