/*
 * Downloader that reuses the BaseHttpFileDownloader flow and supplies its own openStream and
 * cancel.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApacheHttpDownloadUtils extends BaseHttpFileDownloader {


    public ApacheHttpDownloadUtils() {
        // Gives each instance its own fresh listener list, replacing the one the base field
        // initialiser created.
        listeners = new CopyOnWriteArrayList<DownloadListener>();
    }

    @Override
    public void download(@NonNull String url, @NonNull String destDirPath, @Nullable String fileName) throws IOException {
        super.download(url, destDirPath, fileName);
    }

    @Override
    public InputStream openStream(@NonNull String pdfUrl) {
        // Both counters restart at zero for each opened stream.
        bytesDownloaded = 0l;
        totalBytes = 0l;
        return null;
    }

    @Override
    public void cancel() {
        // Sets the flag only when it was clear.
        if (cancelled.compareAndSet(false, true)) {
        }
    }
}
