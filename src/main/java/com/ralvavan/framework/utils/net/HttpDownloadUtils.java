/*
 * Downloader that opens the body with HttpURLConnection and keeps the connection, so download can
 * disconnect it once the base class has finished with the stream. Only a 200 response yields a
 * stream; any other status throws HttpException carrying that code.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadUtils extends BaseHttpFileDownloader {

    /**
     * Package-visible and replaced on each openStream call.
     */
    HttpURLConnection connection;

    @Override
    public void download(@NonNull String url, @NonNull String destDirPath, @Nullable String fileName) throws IOException {
        try {
            super.download(url, destDirPath, fileName);
        } finally {
            // Disconnects after the base download has finished with the stream or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public InputStream openStream(@NonNull String pdfUrl) throws IOException {
        InputStream inputStream = null;
        try {
            bytesDownloaded = 0l;
            // Starting at zero keeps an unknown length, which getContentLength reports as -1, from
            // leaving a stale total.
            totalBytes = 0l;
            URL url = new URL(pdfUrl);
            connection = (HttpURLConnection) url.openConnection();
            long contentLength = connection.getContentLength();
            if (contentLength > 0) {
                totalBytes = contentLength;
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                throw new HttpException(connection.getResponseCode());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
