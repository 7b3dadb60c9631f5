package com.ralvavan.dp.kioskwidgets.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.ScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.ScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormat;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.ActivityActionListener;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.ProductListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.cache.CacheListener;
import com.ralvavan.dp.kioskwidgets.presenter.BaseKioskPresenter;
import com.ralvavan.dp.kioskwidgets.presenter.CachePaths;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.preferences.KioskPreferences;
import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class implementing basic methods required for the Issues management in the Kiosk Widget library.<br></br>
 * It loads the stored issues, keeps their download state in sync with the {@link com.ralvavan.utils.zave.ZaveDownloadManager}
 * and opens the reader.<br></br><br></br>
 * <p/>
 * The methods {@link com.ralvavan.dp.kioskwidgets.download.IssueController#notifyListenersError(com.ralvavan.dp.connection.error.ConnectionError)} and
 * {@link com.ralvavan.dp.kioskwidgets.download.IssueController#notifyListenersChanged()} must be called <b>after</b> the local issues update.<br></br>
 * <b>This class is abstract and it must be extended to load and open the issues.</b>
 *
 * @see com.ralvavan.dp.kioskwidgets.download.IssueController#startDownload(IssueKiosk, String)
 */
@Deprecated
public abstract class IssueController extends BaseKioskPresenter implements ProductListener, CacheListener, ZaveDownloadManagerListener {

    private final static String LOG_TAG = "IssueController";

    protected static String firstLaunchPrefsName = "appIssuesFirstLaunchPrefs";
    protected static String firstLaunchKey = "appIssuesFirstLaunchKey";

    /**
     * Implement this interface to be notified when issues are changed, progress in download changes or new status occurs.
     */
    public interface IssueControllerListener {
        /**
         * This receives the controller's live issues list, not a copy.
         */
        void onIssuesChanged(List<IssueKiosk> issues);

        void onError(ConnectionError error);

        void onLoadingChanged(boolean isLoading);
    }

    public interface DownloadCallback {
        /**
         * On the path that deletes files, this is called on the UI thread after the deletion
         * finishes.
         */
        void onDone();
    }

    public interface IssuesLoadedCallback {
        /**
         * This receives the live issues list after it has been replaced on the UI thread.
         */
        void onLoaded(List<IssueKiosk> issues);
    }

    protected CopyOnWriteArrayList<IssueControllerListener> listeners = new CopyOnWriteArrayList<IssueControllerListener>();
    private CopyOnWriteArrayList<ActivityActionListener> readerListeners = new CopyOnWriteArrayList<ActivityActionListener>();
    protected List<IssueKiosk> issues;

    /**
     * This is static, so it applies to every controller in the process.
     */
    protected static boolean cachingEnabled = true;

    // Device diagonal, computed on first use
    static float diagonalInches = -1;

    protected IssueController() {
        super(null);
    }

    // ********************************************************************************************
    // Abstract methods to be implemented in a subclass
    // ********************************************************************************************

    /**
     * Load issues from local storage. Called on a background thread.
     *
     * @return the stored issues
     */
    protected abstract List<Issue> loadStoredIssues();

    /**
     * Include launch of the reader
     *
     * @param activity      The parent activity.
     * @param issueKiosk    The issue to open.
     * @param sourceId      The source id of the need part for the issue.
     * @param zaveId        The Zave id of the issue.
     * @param sourcesPath   The source's path.
     * @param readerExtras  Extra params to give to the reader.
     */
    protected abstract void startReader(final Activity activity, final IssueKiosk issueKiosk,
                                        final String sourceId, final String zaveId,
                                        final String sourcesPath, final Map<String, Object> readerExtras);

    /**
     * Gives a {@link com.ralvavan.tasks.TaskInfo} with the issue information.
     *
     * @param issueKiosk information to support notifications
     * @param isPreview  {@code true} if this is a preview version of the issue, {@code false} otherwise
     * @return a {@link com.ralvavan.tasks.TaskInfo} compatible with the download task
     */
    protected abstract TaskInfo createTaskInfo(IssueKiosk issueKiosk, boolean isPreview);

    // ********************************************************************************************
    // Controller's initializations and controller's life cycle
    // ********************************************************************************************



    /**
     * Load the issues stored on the disk and refresh their download state.
     */
    public void reloadIssues() {
        loadIssuesFromDb(null);
    }

    protected void loadIssuesFromDb(@Nullable final IssuesLoadedCallback callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            List<IssueKiosk> loaded = new ArrayList<>();

            @Override
            protected Boolean doInBackground(Void... params) { // Background thread
                List<IssueKiosk> workingList = new ArrayList<IssueKiosk>();
                final long timeBeforeRetrieve = SystemClock.uptimeMillis();

                // Retrieve elements from disk
                final List<Issue> loadedIssues = loadStoredIssues();

                // Creates wrappers
                final long timeAfterRetrieve = SystemClock.uptimeMillis();
                for (Issue issue : loadedIssues) {
                    workingList.add(new IssueKiosk(issue));
                }

                // Collect the wrappers, they are copied into the exposed list on the UI thread
                if (workingList.size() != 0) {
                    loaded.addAll(workingList);
                }

                // Restore the download state of every loaded issue
                final long timeAfterCreation = SystemClock.uptimeMillis();
                // The download manager is queried here, on the background thread, before the list
                // is published.
                refreshAllIssues(loaded);

                final long timeAfterBind = SystemClock.uptimeMillis();
                Log.e(LOG_TAG, "updateIssuesKioskFromDB " + (timeAfterBind - timeBeforeRetrieve) + "ms (retreiving took "
                        + (timeAfterRetrieve - timeBeforeRetrieve) + "ms, creation took " + (timeAfterCreation - timeAfterRetrieve) + "ms, " +
                        " binding took " + (timeAfterBind - timeAfterCreation) + "ms)");
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) { // UI thread
                super.onPostExecute(result);
                issues.clear();
                issues.addAll(loaded);
                SharedPreferences preferences = context.getSharedPreferences(firstLaunchPrefsName, Context.MODE_PRIVATE);
                // Nothing is notified on the very first launch. The flag is set to 1, so every
                // later load notifies. The callback runs in both cases.
                if (preferences.getInt(firstLaunchKey, 0) > 0) {
                    notifyListenersChanged();
                } else {
                    // The first launch is completed, update for next time.
                    Editor editor = preferences.edit();
                    editor.putInt(firstLaunchKey, 1);
                    editor.commit();
                }
                if (callback != null) {
                    callback.onLoaded(issues);
                }
            }
        };
        task.execute();
    }

    // ********************************************************************************************
    // Helpers
    // ********************************************************************************************

    /**
     * Remove all the files saved in cache and in unzipped media for an issue.
     *
     * @param issue    The issue you want to delete its files.
     * @param sourceId The id of the issue part which you want to remove files.
     * @param callback Called once the part files are removed.
     */
    public void removeIssueFiles(@NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable final DownloadCallback callback) {
        if (issue.getPart(sourceId) != null) {
            // Remove source parts
            issue.getPart(sourceId).setRequested(true);
            notifyIssueChanged(issue);
            notifyListenersChanged();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    FileUtils2.delete(ZaveDownloadManager.getInstance(context).getFinalDestPath(getZaveId(issue, sourceId)));
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    issue.getPart(sourceId).setDownloaded(false);
                    issue.getPart(sourceId).setFirstPartDownloaded(false);
                    issue.getPart(sourceId).setGlobalProgress(0);
                    issue.getPart(sourceId).setFirstPartProgress(0);
                    issue.getPart(sourceId).setRequested(false);
                    notifyIssueChanged(issue);
                    notifyListenersChanged();
                    // The callback only runs when the part exists. For an unknown sourceId it is
                    // never called.
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }.execute(null, null, null);
        }

        // Cache files are deleted on the calling thread, even when the part is unknown. They are
        // shared by all parts of the issue.
        if (cachingEnabled) {
            FileUtils2.delete(CachePaths.getCachePath(context, issue.getId()));
            FileUtils2.delete(CachePaths.getCachePath(context, issue.getId() + "-preview"));
        }
    }

    /**
     * Remove all the files for all issue's parts.
     *
     * @param issue The issue you want to delete its files.
     */
    public void removeAllParts(@NonNull final IssueKiosk issue) {
        // Each part deletes on its own background task. Cache files are deleted once per part.
        for (Source part : issue.getSources()) {
            removeIssueFiles(issue, part.getId(), null);
        }
    }

    public static void saveLastVersion(@NonNull final Context context, @NonNull final Issue issue, @NonNull final Source source) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(getZaveId(issue, source.getId()), source.getVersion());
        editor.apply();
    }

    private static int getLastVersion(@NonNull final Context context, @NonNull final Issue issue, @NonNull final Source source) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(getZaveId(issue, source.getId()), -1);
    }

    /**
     * Prompt up a dialog to ask the user to update or not the issue.
     */
    protected void showUpdateDialog(@NonNull final Activity activity, @NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable final Map<String, Object> extras) {
        showQuestion(android.R.drawable.ic_dialog_alert, context.getString(R.string.afdpkw_dialog_title_information),
                context.getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__),
                new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogResponse(boolean isYes, Object savedData) {
                        if (isYes) {
                            // On "yes", the old files are removed before the new version is
                            // requested. On "no", the current files are opened. Cancelling the
                            // dialog does nothing.
                            removeIssueFiles(issue, sourceId, new DownloadCallback() {
                                @Override
                                public void onDone() {
                                    ensureIssueContent(activity, issue, sourceId);
                                }
                            });
                        } else {
                            openReader(activity, issue, sourceId, extras);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object savedData) {
                    }
                });
    }

    public void refreshAllIssues(@NonNull final List<IssueKiosk> issues) {
        for (IssueKiosk issue : issues) {
            refreshIssueState(issue);
        }
    }

    /**
     * Should be called to set boolean values according to issue state
     *
     * @param issue The issue to refresh (all parts).
     */
    public void refreshIssueState(@Nullable final IssueKiosk issue) {
        if (issue != null) {
            for (String sourceId : issue.getParts().keySet()) {
                final String zaveId = getZaveId(issue, sourceId);
                final KioskPart part = issue.getPart(sourceId);

                // Reset all to default values
                part.setActive(false);
                part.setDownloading(false);
                part.setDownloaded(false);
                part.setPaused(false);
                part.setGlobalProgress(0);
                part.setFirstPartProgress(0);
                part.setFirstPartDownloaded(false);

                // Restore state after a killed app
                if (ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(zaveId)) {
                    part.setFirstPartProgress(100);
                    part.setFirstPartDownloaded(true);
                }
                if (ZaveDownloadManager.getInstance(context).isDownloaded(zaveId)) {
                    part.setDownloaded(true);
                    part.setFirstPartDownloaded(true);
                    part.setFirstPartProgress(100);
                    part.setGlobalProgress(100);
                }
                if (ZaveDownloadManager.getInstance(context).getTaskFromZaveId(zaveId) != null) {
                    part.setActive(true);
                    part.setDownloading(true);
                    part.setPaused(false);
                    int progress = ZaveDownloadManager.getInstance(context).getGlobalProgress(zaveId);
                    // The download manager reports -1 for unknown progress, which is shown as 0.
                    progress = progress == -1 ? 0 : progress;
                    part.setGlobalProgress(progress);
                    progress = ZaveDownloadManager.getInstance(context).getFirstPartProgress(zaveId);
                    progress = progress == -1 ? 0 : progress;
                    part.setFirstPartProgress(progress);
                }
            }

            // The cache is only used for parts whose global progress is still 0. It can mark them
            // downloaded even when no zave download exists.
            if (cachingEnabled) {
                KioskPart contentPart = issue.findPart(SourceType.CONTENT);
                KioskPart previewPart = issue.findPart(SourceType.PREVIEW);
                if (contentPart != null && contentPart.getGlobalProgress() == 0 && ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId(), CachePaths.getCachePath(context, issue.getId()))) {
                    contentPart.setDownloaded(true);
                    contentPart.setFirstPartDownloaded(true);
                    contentPart.setFirstPartProgress(100);
                    contentPart.setGlobalProgress(100);
                }
                if (previewPart != null && previewPart.getGlobalProgress() == 0 && ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId() + "-preview",
                        CachePaths.getCachePath(context, issue.getId() + "-preview"))) {
                    previewPart.setDownloaded(true);
                    previewPart.setFirstPartDownloaded(true);
                    previewPart.setFirstPartProgress(100);
                    previewPart.setGlobalProgress(100);
                }
            }
        }
    }

    /**
     * Should be called to set boolean values according to issue state
     *
     * @param issue The issue to refresh (part).
     */
    protected void refreshPartState(@NonNull final IssueKiosk issue, @NonNull final String sourceId) {
        final KioskPart part = issue.getPart(sourceId);
        final String zaveId = getZaveId(issue, sourceId);

        if (part != null) {
            // Reset all to default values
            part.setActive(false);
            part.setDownloading(false);
            part.setPaused(false);

            // Only multi-part sources keep their partial progress. A single-part source goes back
            // to zero, downloaded false.
            if (part.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                part.setGlobalProgress(ZaveDownloadManager.getInstance(context).getGlobalProgress(zaveId));
                part.setFirstPartProgress(ZaveDownloadManager.getInstance(context).getFirstPartProgress(zaveId));
                part.setDownloaded(ZaveDownloadManager.getInstance(context).isDownloaded(zaveId));
                part.setFirstPartDownloaded(ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(zaveId));
            } else {
                part.setGlobalProgress(0);
                part.setFirstPartProgress(0);
                part.setDownloaded(false);
                part.setFirstPartDownloaded(false);
            }
        }

        // Notify changes
        notifyIssueChanged(issue);
        notifyListenersChanged();
    }

    protected void saveIssueState(@NonNull final Issue issue, final boolean clear) {
        // Use Background thread
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // This runs on a background task and returns without waiting for the save.
                kioskManager.saveIssue(issue, clear);
                return null;
            }
        };
        task.execute(null, null, null);
    }

    // ********************************************************************************************
    // Getters
    // ********************************************************************************************

    @Nullable
    public IssueKiosk findIssue(@NonNull final String issueId) {
        // This is a linear scan that returns the first issue whose id matches exactly, or null.
        for (IssueKiosk issue : issues) {
            if (issue.getId().contentEquals(issueId)) {
                return issue;
            }
        }

        return null;
    }

    @NonNull
    public static String getZaveId(Issue issueElement, String sourceId) {
        // This is the key used for the download manager and the saved version numbers. Issue "42"
        // with source "7" gives "_42_7".
        return "_" + issueElement.getId() + "_" + sourceId;
    }

    // ********************************************************************************************
    // Helpers public and operators methods
    // ********************************************************************************************

    /**
     * Find the best part of the issue for the given content type.
     *
     * @param context     Used to found display metrics
     * @param issue       The issue to search a part
     * @param contentType The type of content to search
     * @return The part found.
     */
    @Nullable
    public static KioskPart findPartOfType(@NonNull final Context context, @NonNull final IssueKiosk issue,
                                           @NonNull final SourceType contentType) {
        return findBestPart(context, issue, contentType, SourceFormat.UNKNOW);
    }

    /**
     * Find the best part of the issue containing in the connection model
     *
     * @param context          Used to found display metrics.
     * @param issue            Used to loop parts and found the best
     * @param sourceType       The source type the part must have.
     * @param preferredFormat  The preferred source format to download.
     * @return The best source for your need.
     */
    @Nullable
    public static KioskPart findBestPart(@NonNull final Context context, @NonNull final IssueKiosk issue,
                                         @NonNull final SourceType sourceType,
                                         @NonNull final SourceFormat preferredFormat) {
        KioskPart bestSource = null;
        int sourceScore = 0;

        // Results to look for in source scanning
        String densityBucket = ConnectionHelper.getDensityBucket(context);
        // Any density bucket other than ldpi, mdpi or hdpi is scored as XHDPI. Any size bucket
        // that is not recognised is scored as XXLARGE.
        final ScreenDensity screenDensity = (densityBucket.contentEquals("ldpi")) ? ScreenDensity.LDPI :
                (densityBucket.contentEquals("mdpi") ? ScreenDensity.MDPI :
                        (densityBucket.contentEquals("hdpi") ? ScreenDensity.HDPI : ScreenDensity.XHDPI));
        String screenSizeBucket = ConnectionHelper.getScreenSizeBucket(context);

        final ScreenSize screenSize = (screenSizeBucket.contentEquals("small") ? ScreenSize.SMALL :
                (screenSizeBucket.contentEquals("normal") ? ScreenSize.NORMAL :
                        (screenSizeBucket.contentEquals("large") ? ScreenSize.LARGE :
                                (screenSizeBucket.contentEquals("xlarge") ? ScreenSize.XLARGE : ScreenSize.XXLARGE))));
        // -1 marks the shared static cache as unset. The diagonal is measured once per process and
        // reused by every later call.
        if (diagonalInches == -1) {
            diagonalInches = DeviceUtils.getDeviceDiagonalInches(context);
        }

        // choose the best, using scoring
        for (KioskPart part : issue.getParts().values()) {
            // A part needs a score above 0 to be picked. Because the comparison is strict, an
            // equal score keeps the part seen first in the parts map's iteration order.
            int score = scorePart(part, sourceType, preferredFormat, diagonalInches, screenSize, screenDensity, null);

            if (score > sourceScore) {
                bestSource = part;
                sourceScore = score;
            }
        }

        // Check if bestSource found is fine
        if (bestSource == null || bestSource.getType() != sourceType) {
            bestSource = null;
        }

        return bestSource;
    }

    private static int scorePart(@NonNull Source part, @NonNull SourceType type, @NonNull SourceFormat format,
                                 float diagonalInches, @NonNull ScreenSize screenSize, @NonNull ScreenDensity density,
                                 @Nullable SourceKind kind) {
        // Each criterion's weights are kept below the one before it, so that an earlier criterion
        // decides first. A type match adds 9,000,000, which is more than all other criteria can
        // add together (900,000 + 9,000 + 9,000 + 900 + 60 + 2).
        int result = 0;

        // Type first
        if (part.getType() == type) result += 9000000;

        // then layouts
        if (format == SourceFormat.UNKNOW) {
            // With no preferred format, every part gets a bonus that drops by 100,000 per format
            // ordinal, so the lowest ordinal wins. Ordinal 0 gives 800,000 and ordinal 3 gives
            // 500,000. A preferred format gives 900,000 on a match and nothing on a mismatch.
            result += 800000 - 100000 * part.getFormatType().ordinal();
        } else if (part.getFormatType() == format) {
            result += 900000;
        }

        // then screen diagonal
        if (part.getScreenDiagonal() == diagonalInches) {
            // The diagonal must match exactly as a float to get the full 9,000. Otherwise the
            // score drops 500 per inch when the part targets a bigger screen and 1,000 per inch
            // when it targets a smaller one. For a 9.7 device, a 10.7 part gives about 7,500 and
            // an 8.7 part about 7,000. The cast truncates, and the drop has no floor, so a far-off
            // diagonal can eat into higher criteria.
            result += 9000;
        } else if (diagonalInches < part.getScreenDiagonal()) {
            // A bigger screen loses less than a smaller one
            result = (int) (result + (8000 - (part.getScreenDiagonal() - diagonalInches) * 500));
        } else {
            result = (int) (result + (8000 - (diagonalInches - part.getScreenDiagonal()) * 1000));
        }
        // then screen size
        if (part.getScreenSize() == screenSize) {
            // Size works on enum ordinals. Small and normal are treated as near-equal (8,000). A
            // bigger part loses 1,000 per step: screen 1 and part 3 give 6,000. A smaller part
            // ends up losing (5 - part ordinal) * 1,000: screen 3 and part 1 give 4,000. So at
            // equal distance, a part for a bigger screen outscores a smaller one.
            result += 9000;
        } else if (screenSize == ScreenSize.NORMAL && part.getScreenSize() == ScreenSize.SMALL) {
            result += 8000;
        } else if (screenSize == ScreenSize.SMALL && part.getScreenSize() == ScreenSize.NORMAL) {
            result += 8000;
        } else if (screenSize.ordinal() < part.getScreenSize().ordinal()) {
            // Need to scale
            result += 8000 - (part.getScreenSize().ordinal() - screenSize.ordinal()) * 1000;
        } else {
            // need to shrink
            result += 8000 - (5 - screenSize.ordinal() + (screenSize.ordinal() - part.getScreenSize().ordinal())) * 1000;
        }
        // then density
        // Same reasoning as with screenSize
        if (density.ordinal() <= part.getScreenDensity().ordinal()) {
            // Density uses the same scheme with 4 in place of 5. Screen 0 and part 2 give 700.
            // Screen 2 and part 0 give 900 - (4 - 2 + 2) * 100 = 500.
            result += 900 - (part.getScreenDensity().ordinal() - density.ordinal()) * 100;
        } else {
            result += 900 - (4 - density.ordinal() + (density.ordinal() - part.getScreenDensity().ordinal())) * 100;
        }
        // Handle the resolution default case
        if (!TextUtils.isEmpty(part.getResolution()) && !part.getResolution().contentEquals("0x0")) {
            // An explicit resolution scores 60, "1136x640" scores 40, and an empty or "0x0"
            // resolution falls between them at 50.
            if (part.getResolution().contentEquals("1136x640")) {
                result += 40;
            } else {
                result += 60;
            }
        } else {
            result += 50;
        }

        // Handle the kind...
        if (kind != null && kind == part.getKind()) {
            // findBestPart always passes a null kind here, so in that path only the multi-part
            // bonus of 1 can apply. It only breaks ties.
            result += 2;
        } else if (part.getKind() == SourceKind.MULTI_PART) {
            result += 1;
        }

        return result;
    }

    // ********************************************************************************************
    // IHM
    // ********************************************************************************************

    protected void downloadIssue(@NonNull final IssueKiosk issue, @NonNull final String sourceId) {

        if (issue.getPart(sourceId) != null) {
            // A part without url is not complete
            if (TextUtils.isEmpty(issue.getPart(sourceId).getUrl())) {
                // Not complete!
                notifyListenersLoading(true);
                // Get the complete media
                removeIssueFiles(issue, sourceId, new DownloadCallback() {
                    @Override
                    public void onDone() {
                        kioskManager.downloadItem(issue, sourceId, new IssueReadyListener() {
                            @Override
                            public void onIssueReady(Issue issue_, Source source, ConnectionError error) {
                                notifyListenersLoading(false);
                                if (ConnectionError.isNoError(error)) {
                                    // Parts are rebuilt from the fetched issue before their state
                                    // is refreshed and the download starts.
                                    issue.rebuildParts();
                                    refreshIssueState(issue);

                                    // Continue download with the complete issue
                                    startDownload(issue, source.getId());
                                } else {
                                    notifyListenersError(error);
                                }
                            }
                        });
                    }
                });
            } else {
                // Issue is complete
                startDownload(issue, sourceId);
            }
        }
    }

    /**
     * Starts the download of an issue's part, or marks it as complete if it is already downloaded.
     *
     * @param issue    The issue to start download.
     * @param sourceId The part id of the source you want to download.
     */
    protected void startDownload(@NonNull final IssueKiosk issue, @NonNull final String sourceId) {
        final KioskPart partToDownload = issue.getPart(sourceId);

        if (partToDownload != null) {
            if (!TextUtils.isEmpty(partToDownload.getHash())) {
                // Remember the linked source of this part
                KioskPreferences.storeString(context, issue.getId(), sourceId, partToDownload.getHash());
            }

            final ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(context);
            final String zaveId = getZaveId(issue, sourceId);

            // Store the version number of the part being downloaded
            saveLastVersion(context, issue, partToDownload);

            if (!zaveDownloadManager.isDownloaded(zaveId)) {
                partToDownload.setActive(false);
                partToDownload.setDownloading(true);

                final int globalProgress = zaveDownloadManager.getGlobalProgress(zaveId);
                partToDownload.setGlobalProgress(globalProgress);
                partToDownload.setFirstPartProgress(zaveDownloadManager.getFirstPartProgress(zaveId));

                notifyIssueChanged(issue);
                notifyListenersChanged();

                final TaskInfo taskInfo = createTaskInfo(issue, issue.getPart(sourceId).getType() == SourceType.PREVIEW);

                // The download callbacks read these two keys back to find the issue and part, so
                // the names must stay in sync with them.
                HashMap<String, Object> filterExtras = new HashMap<String, Object>();
                filterExtras.put("IssueId", issue.getId());
                filterExtras.put("SourceId", sourceId);

                ZaveType zaveType = partToDownload.getKind() == SourceKind.MULTI_PART ? ZaveType.MULTIPART : ZaveType.SINGLEPART;

                // Add ourself as a zave download manager listener.
                zaveDownloadManager.addListener(this);
                // Perform the actual download.
                zaveDownloadManager.getZave(context, zaveId, partToDownload.getUrl(), taskInfo, zaveType, null, null, partToDownload.getZaveParts(),
                                            filterExtras);
            } else {
                partToDownload.setGlobalProgress(100);
                partToDownload.setFirstPartProgress(100);
                partToDownload.setFirstPartDownloaded(true);
                partToDownload.setActive(false);
                partToDownload.setDownloaded(true);

                notifyIssueChanged(issue);
                notifyListenersChanged();
            }
        }
    }

    /**
     * Open an issue. If a newer version of the part is available, it is updated first (multi part sources) or
     * the user is asked whether to update it.
     *
     * @param activity      The parent activity.
     * @param issueKiosk    The issue to open.
     * @param sourceId      The source id of the need part for the issue.
     * @param readerExtras  Extra params to give to the reader.
     */
    public void openIssue(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk,
                          @NonNull final String sourceId, @Nullable final Map<String, Object> readerExtras) {
        final KioskPart part = issueKiosk.getPart(sourceId);

        if (part != null) {
            int lastVersion = getLastVersion(activity, issueKiosk, part);
            // -1 means no version was ever saved for this part, because startDownload saves it.
            // Such a part is never treated as having an update.
            boolean isUpdateAvailable = lastVersion != -1 && part.getVersion() > lastVersion;

            // An unlocked multi-part source with a newer version is deleted and downloaded again
            // without asking. Other parts prompt only when online. Offline, the old files are
            // opened.
            if (isUpdateAvailable && part.getKind() == SourceKind.MULTI_PART && !part.isDownloaded()) {
                removeIssueFiles(issueKiosk, sourceId, new DownloadCallback() {
                    @Override
                    public void onDone() {
                        ensureIssueContent(activity, issueKiosk, sourceId);
                    }
                });
            } else if (isUpdateAvailable && Internet.checkInternetConnection(activity)) {
                showUpdateDialog(activity, issueKiosk, sourceId, readerExtras);
            } else {
                openReader(activity, issueKiosk, sourceId, readerExtras);
            }
        }
    }

    /**
     * Open the reader for an issue's part.
     *
     * @param activity     A activity as context parent.
     * @param issue        The issue to open.
     * @param sourceId     The source id of the needed part to open.
     * @param readerExtras Extra params to give to the reader.
     */
    private void openReader(@NonNull final Activity activity, @NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable Map<String, Object> readerExtras) {
        final KioskPart bestSource = issue.getPart(sourceId);

        if (bestSource != null) {
            if (readerExtras == null) {
                readerExtras = new HashMap<>();
            }

            // Update read state
            if (bestSource.getType() == SourceType.CONTENT) {
                issue.setReadDate(new Date());
                issue.setRead(true);

                // Update database
                saveIssueState(issue, false);
            }

            boolean isCachedUsed = false;
            String cachedPath = null;
            // Check if caching is enabled and a cached copy is available.
            if (cachingEnabled) {
                // Cache entries are keyed by the bare issue id, plus "-preview" for preview parts,
                // not by the zave id. A cached copy takes precedence over the downloaded one.
                String cachedZaveId = issue.getId() + (issue.getPart(sourceId).getType() == SourceType.PREVIEW ? "-preview" : "");

                cachedPath = CachePaths.getCachePath(activity, cachedZaveId);
                isCachedUsed = ZaveDownloadManager.getInstance(activity).isDownloaded(cachedZaveId, cachedPath);
            }

            final String zaveId = getZaveId(issue, sourceId);
            String sourcesPath = ZaveDownloadManager.getInstance(activity).getFinalDestPath(zaveId);
            final boolean isDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveId);
            final boolean isDownloading = ZaveDownloadManager.getInstance(activity).getTaskFromZaveId(zaveId) != null;
            final boolean isMultiPartSource = bestSource.getKind() == SourceKind.MULTI_PART;
            // A multi-part source that is neither downloaded nor downloading starts its download
            // here. The reader is still opened below with the final destination path and does not
            // wait for it.
            if (!isCachedUsed) {
                if (isMultiPartSource && !isDownloaded && !isDownloading) {
                    ensureIssueContent(activity, issue, sourceId);
                }
            }

            // Add data stored previously in the controller
            if (kioskManager.getEducationData() != null) {
                readerExtras.put("READER_EXTRA_EDUCATION_DATA", kioskManager.getEducationData());
            }
            if (kioskManager.getAnnotationData() != null) {
                readerExtras.put("READER_EXTRA_ANNOTATION_DATA", kioskManager.getAnnotationData());
            }
            if (kioskManager.getUserData() != null) {
                readerExtras.put("READER_EXTRA_USER_DATA", kioskManager.getUserData());
            }
            readerExtras.put("ZaveId", zaveId);


            // Send to the parent
            readerExtras.put("READER_EXTRA_ISSUE_DATA", issue);

            // Notify listeners first of reader opening.
            if (!activity.isFinishing()) {
                notifyReaderOpening(activity, issue.getId(), sourceId, zaveId, isCachedUsed ? cachedPath : sourcesPath, readerExtras);
                startReader(activity, issue, sourceId, zaveId, isCachedUsed ? cachedPath : sourcesPath, readerExtras);
            }
        }
    }

    private void notifyReaderOpening(Activity activity, String issueId, String sourceId,
                                     String zaveId, String sourcePath,
                                     Map<String, Object> readerExtras) {
        // This iterates over a snapshot of the list, so listeners may register or unregister while
        // it runs.
        for (ActivityActionListener listener : readerListeners) {
            listener.onReaderOpening(activity, issueId, sourceId, zaveId, sourcePath, readerExtras);
        }
    }

    /**
     * Ensure the issue is present on the user's device: the part is downloaded when the storage is mounted
     * and the device is connected, an error dialog is shown when the storage is not mounted.
     *
     * @param context  Used to check the connection and to find the part.
     * @param issue    The issue to ensure the availability.
     * @param sourceId The sourceId of the source to ensure.
     */
    public void ensureIssueContent(@NonNull final Context context, @NonNull final IssueKiosk issue, @Nullable final String sourceId) {
        Source part = issue.getPart(sourceId);
        // A null or unknown sourceId falls back to the best CONTENT part for this device. If there
        // is none, nothing happens.
        if (part == null) {
            part = findPartOfType(context, issue, SourceType.CONTENT);
        }

        if (part != null) {
            boolean internetConnected = Internet.checkInternetConnection(context);

            // Check if storage is mounted
            String status = Environment.getExternalStorageState();
            // Storage is checked before connectivity, so an unmounted storage shows the error
            // dialog even when offline.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                if (internetConnected) {
                    // Send a connection request to backend
                    downloadIssue(issue, part.getId());
                } else {
                    // Passing true means the no-connection dialog shows nothing.
                    showNoConnectionDialog(true);
                }
            } else {
                showErrorDialog(false);
            }
        }
    }

    protected void notifyIssueChanged(@NonNull final IssueKiosk issue) {
        if (issue != null) {
            issue.notifyObservers();
        }
    }

    protected void showNoConnectionDialog(boolean isIssueDownloaded) {
        // Nothing is shown when isIssueDownloaded is true.
        if (!isIssueDownloaded) {
            showQuestion(android.R.drawable.ic_dialog_alert, context.getResources().getString(R.string.no_connection),
                         context.getResources().getString(R.string.no_network__please_try_again), null);
        }
    }

    protected void showErrorDialog(boolean isIssueDownloaded) {
        // Nothing is shown when isIssueDownloaded is true.
        if (!isIssueDownloaded) {
            showQuestion(android.R.drawable.ic_dialog_alert, context.getString(R.string.error),
                         context.getString(android.R.string.no), null);
        }
    }

    // ********************************************************************************************
    // Models Listeners
    // ********************************************************************************************

    @Override
    public void onInitialized(KioskKitController kiosk) {

    }

    @Override
    public void onError(KioskKitController kiosk, ConnectionError error) {
        notifyListenersChanged();
    }

    @Override
    public void onReady(KioskKitController kiosk) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // reloadIssues itself starts another background task to load the issues.
                reloadIssues();
                return null;
            }
        };
        task.execute();
    }

    @Override
    public void onReadyError(KioskKitController kiosk, ConnectionError error) {
        notifyListenersLoading(false);
        if (error != null) {
            // No change notification in demo mode
            if (!error.getErrorCode().equals(ConnectionError.ErrorCode.DemoEnable)) {
                notifyListenersChanged();
            }

            // Notify listeners of error occurs.
            notifyListenersError(error);
        }
    }

    @Override
    public void onIssuesFetched(List<Issue> issueElements) {
        // Every issue reported here has the files of all its parts and its cache removed.
        for (Issue issueElement : issueElements) {
            if (issueElement != null) {
                final IssueKiosk issue = new IssueKiosk(issueElement);
                removeAllParts(issue);
            }
        }
    }

    @Override
    public void onFirstPartCompleted(String zaveId, HashMap<String, Object> filterExtras, boolean isMultiPart) {
        // A missing key gives "", which normally matches no issue. The part is then left alone,
        // but listeners are still notified.
        final String issueId = CollectionsUtils.optStringFromMap(filterExtras, "IssueId", "");
        final String sourceId = CollectionsUtils.optStringFromMap(filterExtras, "SourceId", "");

        final IssueKiosk issue = findIssue(issueId);
        if (issue != null) {
            final KioskPart part = issue.getPart(sourceId);
            if (part != null) {
                part.setFirstPartDownloaded(true);
                part.setFirstPartProgress(100);
            }
        }


        // This is safe with a null issue, because notifyIssueChanged checks for null.
        notifyIssueChanged(issue);
        notifyListenersChanged();
    }

    @Override
    public void onProgressChanged(String zaveId, HashMap<String, Object> filterExtras, int progress, int firstPartProgress) {
        final String issueId = CollectionsUtils.optStringFromMap(filterExtras, "IssueId", "");
        final String sourceId = CollectionsUtils.optStringFromMap(filterExtras, "SourceId", "");

        final IssueKiosk issue = findIssue(issueId);
        if (issue != null) {
            final KioskPart part = issue.getPart(sourceId);
            if (part != null) {
                part.setActive(true);
                part.setDownloading(true);

                part.setActive(true);
                part.setDownloading(true);
                part.setFirstPartProgress(firstPartProgress);
                part.setGlobalProgress(progress);
            }
        }

        notifyIssueChanged(issue);
        notifyListenersChanged();
    }

    @Override
    public void onCanceled(String zaveId, HashMap<String, Object> filterExtras) {
        final String issueId = CollectionsUtils.optStringFromMap(filterExtras, "IssueId", "");
        final String sourceId = CollectionsUtils.optStringFromMap(filterExtras, "SourceId", "");

        final IssueKiosk issue = findIssue(issueId);
        if (issue != null) {
            // Only multi-part sources clear their stored linked source on cancel. Both kinds then
            // reload their state from the download manager.
            if (issue.getPart(sourceId).getKind() == SourceInfo.SourceKind.MULTI_PART) {
                KioskPreferences.storeString(context, issueId, sourceId, "");
            }
        }

        if (issue != null) {
            refreshPartState(issue, sourceId);
        }
    }

    @Override
    public void onCompleted(String zaveId, HashMap<String, Object> filterExtras) {
        final String issueId = CollectionsUtils.optStringFromMap(filterExtras, "IssueId", "");
        final String sourceId = CollectionsUtils.optStringFromMap(filterExtras, "SourceId", "");

        final IssueKiosk issue = findIssue(issueId);
        if (issue != null) {
            final KioskPart part = issue.getPart(sourceId);
            if (part != null) {
                part.setActive(false);
                part.setDownloading(false);
                part.setPaused(false);

                part.setFirstPartProgress(100);
                part.setGlobalProgress(100);
                part.setDownloaded(true);
                part.setFirstPartDownloaded(true);
            }
        }

        notifyIssueChanged(issue);
        notifyListenersChanged();
    }

    @Override
    public void onExceptionOccurred(String zaveId, HashMap<String, Object> filterExtras, Exception e) {
        final String issueId = CollectionsUtils.optStringFromMap(filterExtras, "IssueId", "");
        final String sourceId = CollectionsUtils.optStringFromMap(filterExtras, "SourceId", "");

        final IssueKiosk issue = findIssue(issueId);
        if (issue != null) {
            // The stored linked source is reset before the part state is reloaded.
            KioskPreferences.storeString(context, issueId, sourceId, null);
            refreshPartState(issue, sourceId);
        }

        // A cancellation arrives here too, but it is not reported to listeners as an error.
        if (e != null && !(e instanceof CancellationException)) {
            notifyListenersError(ConnectionErrorFactory.getInstance(context).createError(ConnectionError.ErrorCode.IssueNotFoundError));
        }
    }

    @Override
    public void onCacheTrimmed() {
        // After a cache trim, every issue's state is rebuilt, since cached copies may be gone.
        reloadIssues();
    }

    // ********************************************************************************************
    // Notifications methods
    // ********************************************************************************************

    protected void notifyListenersChanged() {
        // CopyOnWriteArrayList iterates over a snapshot, so listeners may add or remove themselves
        // during a notification.
        for (IssueControllerListener listener : listeners) {
            listener.onIssuesChanged(issues);
        }
    }

    protected void notifyListenersError(ConnectionError error) {
        for (IssueControllerListener listener : listeners) {
            listener.onError(error);
        }
    }

    protected void notifyListenersLoading(boolean isLoading) {
        for (IssueControllerListener listener : listeners) {
            listener.onLoadingChanged(isLoading);
        }
    }
}
