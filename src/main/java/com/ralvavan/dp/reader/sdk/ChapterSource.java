/*
 * Declares chapter data for the reader: an optional resolver from SDK locations to files, the
 * chapter list, and listeners that are told of per-chapter progress.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Collection;

public interface ChapterSource extends ReaderComponent {
    @Nullable
    public FileResolver getFileResolver();

    /**
     * @return List of chapters, or null when they are not available
     */
    @Nullable
    public Collection<ChapterInfo> getChapters();

    public void addProgressListener(@NonNull ProgressListener progressListener);
    public void removeProgressListener(@NonNull ProgressListener progressListener);

    public interface FileResolver {
        @Nullable
        File resolveFile(Location location);
    }

    public interface ChapterInfo {

    }

    public interface ProgressListener {
        /**
         * progress is a float paired with the chapter it concerns; the chapter is declared
         * non-null.
         */
        void onProgress(float progress, @NonNull ChapterInfo chapter);
    }
}
