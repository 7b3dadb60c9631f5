/*
 * Contract for file downloaders: start, cancel and query a download, register progress listeners,
 * and supply the stream and total size the download reads.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

public interface IHttpDownloadUtils {

    /**
     * Unchecked, so download's signature need not declare it.
     */
    class NotEnoughSpaceDiskException extends RuntimeException {

    }

    interface DownloadListener {
        void onStart(long totalSize);

        void onFinish(int bytesDownloaded, int totalByes, boolean success);

        void onProgress(int bytesDownloaded, int totalByes, float progress);
    }

    void download(@NonNull String url, @NonNull String destDirPath, @Nullable String fileName) throws IOException;

    void cancel();

    boolean isCancelled();

    void addListener(@NonNull DownloadListener downloadListener);

    void removeListener(@NonNull DownloadListener downloadListener);

    void setTotalBytes(long totalBytes);

    /**
     * Implementations open the source and record its length before download writes it.
     */
    InputStream openStream(@NonNull String pdfUrl) throws IOException;
}
