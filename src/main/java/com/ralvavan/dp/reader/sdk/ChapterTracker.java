/*
 * Builds a chapter list from the document's pages grouped by key and relays the download progress
 * of each part to chapter progress listeners. Chapters are computed once, in the constructor, and
 * only when a reader view exists; each page position is mapped to its chapter. A download listener
 * updates the chapter whose title matches the part id. The file resolver is rebuilt whenever the
 * activity's reader view instance changes, and release clears that cache and detaches the download
 * listener.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.PartDownloadTracker;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that provides chapter information about the current document.
 */
class ChapterTracker implements ChapterSource {
    
    protected Collection<Object> progressListeners = new ArrayList<>();
    protected Collection<ProgressListener> progressCallbacks = new ArrayList<>();
    protected List<ChapterInfo> chapters = new ArrayList<>();
    /**
     * Maps every page position of every chapter to its chapter; filled in the same loop that
     * builds chapters.
     */
    protected HashMap<Location.PagePositionLocation2, ChapterInfo> locationToChapter = new HashMap<>();
    /**
     * Lookup by page-map key, which the download callbacks use as the part id.
     */
    protected HashMap<String, ChapterEntry> chapterByTitle = new HashMap<>();
    protected ChapterFileResolver chapterFileResolver;
    protected ReaderActivity activity;
    /**
     * The reader view the cached resolver was made for; it is null until getFileResolver first
     * finds one.
     */
    protected ReaderView engine;
    protected PartDownloadTracker.PartProgressListener progressObserver;
    
    ChapterTracker(ReaderActivity activity) {
        this.activity = activity;
        ReaderView engine = activity.getReaderView();
        AVEDocument document = engine != null ? engine.getAveDocument() : activity.getDocument();
        Map<String, List<Page>> map = document.getPagesByKey();
        // Without a reader view there is no reader id for page locations, so chapters stay empty
        // for the whole life of the tracker.
        if (map != null && engine != null) {
            for (Map.Entry<String, List<Page>> entry : map.entrySet()) {
                ChapterEntry chapter = new ChapterEntry();
                chapter.title = entry.getKey();
                // Start and end are the first and last page of the group; an empty page list would
                // throw here.
                chapter.startLocation = LocationConverter.pageLocation(engine.getReaderId(), entry.getValue().get(0));
                chapter.endLocation = LocationConverter.pageLocation(engine.getReaderId(), entry.getValue().get(entry.getValue().size() - 1));
                this.chapters.add(chapter);
                this.chapterByTitle.put(entry.getKey(), chapter);
                for (int i = 0, size = entry.getValue().size(); i < size; i++) {
                    Page page = entry.getValue().get(i);
                    Location.PagePositionLocation2 location = LocationConverter.pageLocation(engine.getReaderId(), page);
                    this.locationToChapter.put(location, chapter);
                }
            }
        }
        PartDownloadTracker downloadTracker = activity.getPartDownloadTracker();
        if (downloadTracker != null) {
            downloadTracker.addListener(progressObserver = new PartDownloadTracker.PartProgressListener() {
                @Override
                public void onPartProgress(String partId, double progress, int totalTasks) {
                    ChapterEntry chapterInfo = chapterByTitle.get(partId);
                    // Part progress arrives as a percentage and is stored as a fraction, e.g. 42.0
                    // becomes 0.42; an unchanged value sends no notification.
                    if (chapterInfo != null && chapterInfo.getProgress() != (float) progress / 100f) {
                        chapterInfo.progress = (float) progress / 100f;
                        notifyProgress(totalTasks / 100f, chapterInfo);
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public FileResolver getFileResolver() {
        // Returns no resolver for reflow nextgen readers or when the activity has no reader view.
        if (!ReaderTypes.isReflowNextgen(this.activity)) {
            ReaderView engine = activity.getReaderView();
            if (engine != null) {
                // Compared by reference, so a new reader view instance gets a resolver built on
                // its own document.
                if (engine != this.engine) {
                    resetCache();
                    this.engine = engine;
                    this.chapterFileResolver = new ChapterFileResolver(this.engine.getAveDocument());
                }
                return this.chapterFileResolver;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Collection<ChapterInfo> getChapters() {
        ReaderView engine = activity.getReaderView();
        AVEDocument document = engine != null ? engine.getAveDocument() : activity.getDocument();
        // Returns null while the document is pending, even if chapters were already built.
        if (!document.isPending()) {
            return chapters;
        }
        return null;
    }

    @Override
    public void addProgressListener(@NonNull ProgressListener progressListener) {
        this.progressCallbacks.add(progressListener);
    }

    public void notifyProgress(float progress, @NonNull ChapterInfo chapterInfo) {
        // Callbacks run on the thread that delivered the download progress; nothing switches to
        // the UI thread.
        for (ProgressListener callback : progressCallbacks) {
            callback.onProgress(progress, chapterInfo);
        }
    }

    @Override
    public void removeProgressListener(@NonNull ProgressListener progressListener) {
        this.progressCallbacks.remove(progressListener);
    }

    private void resetCache() {
        this.chapterFileResolver = null;
        this.engine = null;
    }

    @Override
    public void release() {
        resetCache();
        PartDownloadTracker downloadTracker = this.activity.getPartDownloadTracker();
        if (downloadTracker != null) {
            downloadTracker.removeListener(progressObserver);
        }
    }

    /**
     * Per-chapter data; progress is the last fraction received for its part and is 0 until then.
     */
    class ChapterEntry implements ChapterInfo {
        String title;
        Location.PagePositionLocation2 startLocation, endLocation;
        float progress;

        public float getProgress() {
            return progress;
        }
    }

    class ChapterFileResolver implements FileResolver {
        protected Location.PagePositionLocation2 cachedStart = null;
        protected Location.PagePositionLocation2 cachedEnd = null;
        protected Location.PagePositionLocation2 cachedCurrent = null;
        protected AVEDocument document;

        ChapterFileResolver(AVEDocument document) {
            this.document = document;
        }

        @Nullable @Override
        public File resolveFile(Location location) {
            // Converts the SDK location back to a model location and asks the document captured at
            // construction for its file.
            return this.document.getFileForLocation(activity, LocationConverter.toModelLocation(location));
        }
    }
}
