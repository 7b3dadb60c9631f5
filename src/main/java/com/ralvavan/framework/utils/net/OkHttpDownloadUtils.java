/*
 * Downloader that fetches the body with a shared OkHttp client and keeps the ResponseBody, so
 * download can close it after the base class has written the stream. A non-200 status or a missing
 * body throws HttpException after the response is closed.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.io.ResponseCloser;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloadUtils extends BaseHttpFileDownloader {

    /**
     * Static, so every instance shares one client and its connection pool, with 20-second connect
     * and read timeouts.
     */
    static OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    ResponseBody responseBody;

    public OkHttpDownloadUtils() {
        listeners = new CopyOnWriteArrayList<DownloadListener>();
    }

    @Override
    public void download(@NonNull String url, @NonNull String destDirPath, @Nullable String fileName) throws IOException {
        try {
            super.download(url, destDirPath, fileName);
        } finally {
            if (responseBody != null) {
                responseBody.close();
                // Clearing the field keeps a later download from closing this body again.
                responseBody = null;
            }
        }
    }


    @Override
    public InputStream openStream(@NonNull String pdfUrl) throws IOException {
        // totalBytes is not reset, so it changes only when the body reports a positive length.
        bytesDownloaded = 0l;
        Response response = null;
        try {
            Request request = new Request.Builder().url(pdfUrl).build();
            // execute runs the call synchronously on the calling thread.
            response = client.newCall(request).execute();
            responseBody = response.body();

            if (responseBody != null && response.code() == HttpURLConnection.HTTP_OK) {
                long contentLength = responseBody.contentLength();
                if (contentLength > 0) {
                    totalBytes = contentLength;
                }
                return responseBody.byteStream();
            } else {
                throw new HttpException(response.code());
            }
        } catch (Exception e) {
            ResponseCloser.close(response);
            // On any failure the response is closed before the exception reaches download.
            throw e;
        }
    }

    @Override
    public void cancel() {
        if (cancelled.compareAndSet(false, true)) {
        }
    }
}
