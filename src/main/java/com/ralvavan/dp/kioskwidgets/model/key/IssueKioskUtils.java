/*
 * Static helpers around IssueKiosk. They build download-manager keys of the form
 * _<issueId>_<partId>, choose the part that best fits the screen, and produce cover keys and URLs
 * through ImageUrlCache. They also sync each part's download flags with ZaveDownloadManager.
 * refreshDownloadStates runs updateDownloadState on an AsyncTask worker, notifies each issue's
 * observers on the main thread as that issue finishes, and logs a JSON summary once at the end.
 * The issue's ready flag is false while its parts are rewritten.
 */
package com.ralvavan.dp.kioskwidgets.model.key;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.summary.IssueSummaryMapper;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.issue.presenter.IssuePresenter;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.screen.ScreenInfo;
import com.ralvavan.dp.kioskwidgets.model.screen.ScreenSelector;
import com.ralvavan.dp.kioskwidgets.presenter.CachePaths;
import com.ralvavan.framework.logging.Logger;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Helper methods for IssueKiosk
 */
public class IssueKioskUtils {
    public static float widthRatio = -1;
    public static float heightRatio = -1;
    public static Point displaySize = null;
    public static int minWidth = -1;
    public static int minHeight = -1;

    public static int[] supportedSizes = new int[]{320, 480, 600, 720};

    /**
     * Example: issue id 42 and suffix 7 give _42_7. updateDownloadState uses the part id as the
     * suffix to name a part's download.
     */
    @NonNull
    public static String buildKey(Issue issue, String suffix) {
        return "_" + issue.getId() + "_" + suffix;
    }

    /**
     * Returns the text between the first and second underscore. For a key from buildKey whose
     * issue id has no underscore, that text is the issue id: for _42_7, startIndex is 0, endIndex
     * is 3 and the result is 42. A null or empty key, or one with no underscore, gives null.
     */
    public static String extractSegment(String key) {
        if (!TextUtils.isEmpty(key)) {
            int startIndex = key.indexOf('_');
            if (startIndex >= 0) {
                int endIndex = key.indexOf('_', startIndex + 1);
                return key.substring(startIndex + 1, endIndex);
            }
        }

        return null;
    }

    /**
     * Select the KioskPart of the given type that best fits the screen
     *
     * @param context  the context
     * @param issue    the IssueKiosk whose parts are compared
     * @param partType the wanted part type
     * @return the selected KioskPart, or null
     */
    @Nullable
    public static KioskPart findKioskPart(@NonNull Context context, @NonNull IssueKiosk issue, @NonNull SourceInfo.SourceType partType) {
        // Each part is described by a ScreenInfo built from its density, diagonal, kind,
        // resolution, size, format and type. ScreenSelector picks one description for partType,
        // and the map turns it back into a part. Parts whose ScreenInfo keys are equal share one
        // entry, and the later part replaces the earlier.
        Collection<KioskPart> kioskParts = issue.getParts().values();

        Map<ScreenInfo, KioskPart> screenInfos = new HashMap<>();
        for (KioskPart part : kioskParts) {
            screenInfos.put(new ScreenInfo.ScreenInfoBuilder<>()
                    .setDensity(part.getScreenDensity())
                    .setDiagonal(part.getScreenDiagonal())
                    .setKind(part.getKind())
                    .setResolution(part.getResolution())
                    .setSize(part.getScreenSize())
                    .setFormatType(part.getFormatType())
                    .setType(part.getType())
                    .build(), part);
        }

        ScreenInfo extracted = new ScreenSelector<ScreenInfo>().select(context, screenInfos.keySet(), partType, SourceInfo.SourceFormat.UNKNOW);
        // A null selection, or one not in the map, makes this HashMap lookup return null.
        KioskPart kioskPart = screenInfos.get(extracted);

        return kioskPart;
    }

    /**
     * Text for the issue action: "read" or "download" when acquired, else the issue's sku id
     */
    public static String getActionText(@NonNull Context context, @NonNull Issue issue, KioskPart kioskPart) {
        // kioskPart is read only for acquired issues, so it may be null for the others. An
        // acquired issue shows read once its first part is downloaded, and download before that.
        if (issue.isAcquired()) {
            if (kioskPart.isFirstPartDownloaded()) {
                return context.getResources().getString(R.string.read);
            }
            return context.getResources().getString(R.string.download);
        }
        return issue.getSkuName();
    }

    public static StringPair createCover(@NonNull Context context, @NonNull String key, @NonNull Point size, @NonNull ImageOptions.ScaleType scaleType) {
        return ImageUrlCache.getInstance(context).builder()
                .setKey(key)
                .setSize(size)
                .setType(scaleType)
                .toResult();
    }

    public static StringPair createFillCover(@NonNull Context context, @NonNull String key, @NonNull Point size) {
        return createCover(context, key, size, ImageOptions.ScaleType.FILL);
    }

    @NonNull
    public static StringPair createIssueCover(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull Point size) {
        boolean search = true;

        return createIssueCoverPair(context, issueKiosk, size, search);
    }

    @NonNull
    public static StringPair createIssueCoverPair(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull Point size, boolean search) {
        // The candidate keys are the issue's cover ids, and the issue version is passed to the
        // cache builder. findClosest supplies the pair's first string and load(search) supplies
        // the URL as the second.
        List<String> fileNames = getPageFiles(context, issueKiosk);

        ImageUrlCache.Builder builder = ImageUrlCache.getInstance(context)
                .builder()
                .setSize(size)
                .setType(ImageOptions.ScaleType.FILL)
                .setKeys(fileNames)
                .setVersion(issueKiosk.getVersion());

        String closestFilekey = builder.findClosest();
        String imageUrl = builder.load(search);

        return new StringPair(closestFilekey, imageUrl);
    }

    public static List<String> getPageFiles(@NonNull Context context, @NonNull IssueKiosk issue) {
        return getPageFilesFor(context, issue, false);
    }

    public static List<String> getPageFilesFor(@NonNull Context context, @NonNull IssueKiosk issue, boolean indexed) {
        return issue.getCoverIds();
    }

    /**
     * Update download state of an IssueKiosk
     *
     * @param issue an issueKiosk to update
     */
    public static void updateDownloadState(Context context, @Nullable IssueKiosk issue) {
        if (issue != null) {

            // ready stays false while every part is reset and re-read, and becomes true only after
            // the cache checks below.
            issue.setReady(false);

            for (Map.Entry<String, KioskPart> entry : issue.getParts().entrySet()) {
                KioskPart kioskPart = entry.getValue();

                String zaveId = IssueKioskUtils.buildKey(issue, kioskPart.getId());

                // Every flag and progress is reset first, so a part with no record in the download
                // manager ends up idle with 0 progress.
                kioskPart.setActive(false);
                kioskPart.setDownloading(false);
                kioskPart.setDownloaded(false);
                kioskPart.setPaused(false);
                kioskPart.setGlobalProgress(0);
                kioskPart.setFirstPartProgress(0);
                kioskPart.setFirstPartDownloaded(false);

                // These three checks run in order and later ones override earlier ones. A running
                // task replaces the 100 progress of a finished download with the task's current
                // readings, treating -1 as 0.
                if (ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(zaveId)) {
                    kioskPart.setFirstPartProgress(100);
                    kioskPart.setFirstPartDownloaded(true);
                }

                if (ZaveDownloadManager.getInstance(context).isDownloaded(zaveId)) {
                    kioskPart.setDownloaded(true);
                    kioskPart.setFirstPartDownloaded(true);
                    kioskPart.setFirstPartProgress(100);
                    kioskPart.setGlobalProgress(100);
                }

                if (ZaveDownloadManager.getInstance(context).getTaskFromZaveId(zaveId) != null) {
                    kioskPart.setActive(true);
                    kioskPart.setDownloading(true);
                    kioskPart.setPaused(false);
                    int progress = ZaveDownloadManager.getInstance(context).getGlobalProgress(zaveId);
                    if (progress == -1)
                        progress = 0;
                    kioskPart.setGlobalProgress(progress);
                    progress = ZaveDownloadManager.getInstance(context).getFirstPartProgress(zaveId);
                    if (progress == -1)
                        progress = 0;
                    kioskPart.setFirstPartProgress(progress);
                }
            }
            // When caching is on, the content and preview parts chosen by findPart are also marked
            // complete. This happens if their progress is still 0 and the manager reports a
            // finished download at the cache path for the issue id, or for the issue id with
            // -preview appended.
            if (IssuePresenter.cacheEnabled) {
                KioskPart content = issue.findPart(SourceInfo.SourceType.CONTENT);
                KioskPart preview = issue.findPart(SourceInfo.SourceType.PREVIEW);
                if (content != null && content.getGlobalProgress() == 0 && ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId(), CachePaths.getCachePath(context, issue.getId()))) {
                    content.setDownloaded(true);
                    content.setFirstPartDownloaded(true);
                    content.setFirstPartProgress(100);
                    content.setGlobalProgress(100);
                }
                if (preview != null && preview.getGlobalProgress() == 0 && ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId() + "-preview", CachePaths.getCachePath(context, issue.getId() + "-preview"))) {
                    preview.setDownloaded(true);
                    preview.setFirstPartDownloaded(true);
                    preview.setFirstPartProgress(100);
                    preview.setGlobalProgress(100);
                }
            }
            issue.setReady(true);
        }
    }

    public static void refreshDownloadState(Context context, @Nullable IssueKiosk issue) {
        if (issue != null) {
            refreshDownloadStates(context, Arrays.asList(issue));
        }
    }

    public static void refreshDownloadStates(Context context, @Nullable List<IssueKiosk> issues) {
        if (issues != null && !issues.isEmpty()) {

            // Iterates a copy, so later changes to the caller's list do not touch the background
            // loop. The issues themselves are shared and modified in place.
            final List<IssueKiosk> copy = new ArrayList<>(issues);

            new AsyncTask<Void, IssueKiosk, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    // doInBackground runs on a worker thread, which keeps the download-manager
                    // queries off the main thread. publishProgress hands each finished issue to
                    // onProgressUpdate on the main thread.
                    for (IssueKiosk issue : copy) {
                        updateDownloadState(context, issue);
                        publishProgress(issue);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Logged once after all issues are done, with the summary built by the tag
                    // provider from the same copied list.
                    new Logger.Builder(Logger.levelInfo)
                            .addTags("data", "bindIssue")
                            .setTag("IssueKioskUtils.asyncBindIssue")
                            .setTagProvider(new Callable<String>() {
                                @Override
                                public String call() {
                                    return toJsonString();
                                }

                                public String toJsonString() {
                                    return IssueSummaryMapper.toJson(copy);
                                }
                            })
                            .build()
                            .dispatch();
                }

                @Override
                protected void onProgressUpdate(IssueKiosk... values) {
                    super.onProgressUpdate(values);

                    // Each publishProgress call passes a single issue, so only values[0] is read,
                    // and its observers get updateModel on the main thread.
                    values[0].notifyObservers();
                }
            }.execute();
        }
    }

}
