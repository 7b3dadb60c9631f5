/*
 * Downloads one URL into a directory. When unzip is enabled and the body is a ZIP archive, it
 * extracts the archive instead of saving the raw bytes. download asks the subclass's openStream
 * for a stream, which also sets totalBytes. saveStream then writes to a hidden name derived from
 * the URL hash, and download renames that to the final name. The counters, cancel flag and
 * listeners are instance state shared by these steps, so concurrent downloads on one instance
 * would mix them. Listeners get onStart, throttled onProgress calls, and onFinish from download's
 * finally block.
 */
package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.framework.utils.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class BaseHttpFileDownloader implements IHttpDownloadUtils {

    public int progressIntervalMs = 500;

    protected AtomicBoolean cancelled = new AtomicBoolean(false);
    protected AtomicBoolean unzipEnabled = new AtomicBoolean(true);
    protected float lastProgressTime = SystemClock.uptimeMillis();
    protected long bytesDownloaded = 0l;
    /**
     * Expected body length; it is -1 until openStream or setTotalBytes changes it, and 0 or -1
     * means the length is unknown.
     */
    protected long totalBytes = -1l;
    protected CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    protected ZipInputStream zipStream;

    /**
     * Returns the MD5 digest of the message's bytes as lowercase hex, one Integer.toHexString per
     * byte, or an empty string if the platform lacks MD5.
     */
    private static String md5Hex(String message) {
        /** bin to hex **/
        String hex = "";
        try {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
            hex = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hex;
    }

    @Override
    public void download(@NonNull String url, @NonNull String destDirPath, @Nullable String fileName) throws IOException {
        boolean success = false;
        // The hashed name is the temporary target; saveStream writes a file there or, for an
        // archive, a directory.
        String hashName = hashName(url);
        File outputFilePath = new File(destDirPath + File.separator + hashName);
        String destinationPath;

        // If no file name is given, we take the last url object.
        if (TextUtils.isEmpty(fileName)) {
            // For example, a URL ending in /files/report.zip gives report.zip, while a URL ending
            // in a slash gives an empty name.
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        }

        // If no name could be taken from the url, we create a dummy name with a timestamp.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "downloaded_file_" + System.currentTimeMillis();
        }

        destinationPath = destDirPath + File.separator + fileName;
        File unzipFolder = new File(destinationPath);

        try {
            // Returning here still runs the finally block, so listeners get onFinish with success
            // false.
            if (url == null || (destDirPath == null && cancelled.get())) {
                return;
            }

            InputStream stream = openStream(url);
            if (!isCancelled()) {
                notifyStart(totalBytes);
                success = saveStream(stream, destDirPath, hashName);
            } else {
                // A cancel that arrived while the stream was opening closes it without writing
                // anything.
                FileUtils2.close(stream);
            }
            if (outputFilePath.exists()) {
                // Move the temporary hashed output to its final name.
                outputFilePath.renameTo(unzipFolder);
            }
        } catch (Exception e) {
            // Once cancelled, any failure is swallowed and the download ends with success false.
            if (!isCancelled()) {
                throw e;
            }
        } finally {
            // Whatever is still at the temporary path, such as after a failed rename, is removed
            // here.
            if (outputFilePath.exists()) {
                FileUtils2.delete(destDirPath + File.separator + hashName);
            }
            if (!success && unzipFolder.exists()) {
                FileUtils2.delete(destinationPath);
            }
            // Counts are narrowed to int, so lengths beyond Integer.MAX_VALUE wrap.
            notifyFinish((int) bytesDownloaded, (int) totalBytes, success);
        }
    }

    /**
     * The leading dot gives a hidden name on Unix-like file systems, and the same URL always maps
     * to the same name.
     */
    public String hashName(@NonNull String url) {
        return "." + md5Hex(url);
    }

    /**
     * Integer division turns the byte count into whole mebibytes before comparing it with what
     * FileUtils2.availableSpace reports. For example, 5,000,000 bytes become 4, and an unknown
     * size of 0 or -1 becomes 0.
     */
    private void checkDiskSpace(String destDirPath, int totalBytes) {
        float diskSpace = FileUtils2.availableSpace(destDirPath);
        if (totalBytes / (1024 * 1024) > diskSpace) {
            throw new NotEnoughSpaceDiskException();
        }
    }

    /**
     * Returns true unless the download was cancelled; write failures propagate as exceptions after
     * both streams are closed. download passes the hashed name as fileName, which becomes either
     * the extraction directory or the raw file's name.
     */
    public boolean saveStream(@NonNull InputStream inputStream, @NonNull String destDirPath, @Nullable String fileName) throws IOException {
        ZipEntry zipEntry = null;
        boolean success = false;
        zipStream = null;
        try {
            checkDiskSpace(destDirPath, (int) totalBytes);
            BufferedInputStream bufferedStream = null;
            if (unzipEnabled.get()) {
                bufferedStream = new BufferedInputStream(inputStream);
                // The mark lets a body that is not a ZIP archive be read again from its start.
                bufferedStream.mark(Integer.MAX_VALUE);
                zipStream = new ZipInputStream(bufferedStream);
                zipEntry = zipStream.getNextEntry();
                if (zipEntry == null) {
                    // getNextEntry has consumed the start of a non-ZIP body, so reset rewinds to
                    // the mark before the body is written raw.
                    bufferedStream.reset();
                }
                // A zero limit releases the mark so later reads are not kept in memory.
                bufferedStream.mark(0);
            }
            if (zipEntry != null) {
                String destDirUnzipPath = destDirPath;
                if (!TextUtils.isEmpty(fileName)) {
                    // With a name, entries go into a directory of that name inside destDirPath,
                    // which download later renames.
                    destDirUnzipPath = destDirPath + File.separator + fileName;
                }
                File unzipDestDir = new File(destDirUnzipPath);
                if (!unzipDestDir.exists()) {
                    unzipDestDir.mkdirs();
                }
                String canonicalUnzipDir = unzipDestDir.getCanonicalPath();
                while (zipEntry != null) {
                    // Reject entries that would be written outside the unzip directory.
                    String canonicalEntryPath = new File(destDirUnzipPath + File.separator + zipEntry.getName()).getCanonicalPath();
                    // The equals test allows an entry that names the directory itself; an entry
                    // such as ../x resolves outside it and stops the whole extraction.
                    if (!canonicalEntryPath.equals(canonicalUnzipDir) && !canonicalEntryPath.startsWith(canonicalUnzipDir + File.separator)) {
                        throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
                    }
                    writeEntryChunked(zipStream, destDirUnzipPath, zipEntry.getName(), zipEntry.isDirectory(), zipEntry.getSize(), zipEntry.getCompressedSize());
                    zipEntry = zipStream.getNextEntry();
                    if (isCancelled()) {
                        break;
                    }
                }
            } else {
                writeEntry(bufferedStream != null ? bufferedStream : inputStream, destDirPath, fileName, false);
            }
        } finally {
            // Closing the ZIP stream also closes the wrapped input stream; without unzip the input
            // stream is closed on its own.
            FileUtils2.close(zipStream);
            FileUtils2.close(inputStream);
        }
        if (!isCancelled()) {
            success = true;
        }
        return success;
    }

    public void writeEntry(InputStream inputStream, String destDirPath, String entryName, boolean directory) throws IOException {
        // With size equal to compressedSize, every read counts in full toward bytesDownloaded.
        writeEntryChunked(inputStream, destDirPath, entryName, directory, totalBytes, totalBytes);
    }

    /**
     * Writes one file or directory at destDirPath/entryName. A directory entry replaces whatever
     * is already there and fails with FileNotFoundException if mkdirs cannot create it. A file
     * entry creates missing parent directories and then copies the stream until end or cancel,
     * leaving the input stream open for the caller.
     */
    public void writeEntryChunked(InputStream inputStream, String destDirPath, String entryName, boolean entryDirectory, long size, long compressedSize) throws IOException {
        String path = destDirPath + File.separator + entryName;

        BufferedOutputStream outputStream = null;
        try {
            File destFile = new File(path);

            if (entryDirectory) {
                if (destFile.exists()) {
                    FileUtils2.delete(destFile.getAbsolutePath());
                }

                if (!destFile.mkdirs())
                    throw new FileNotFoundException("Directory not found: " + destFile.getAbsolutePath());
            } else {
                File parentDir = new File(destFile.getParent());
                if (!parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        throw new FileNotFoundException("Directory not found: " + parentDir.getAbsolutePath());
                    }
                }
            }

            if (!entryDirectory) {
                byte[] bytes = new byte[256 * 1024];

                int read;
                outputStream = new BufferedOutputStream(new FileOutputStream(path));
                while (true) {

                    read = inputStream.read(bytes);

                    if (read > -1) {
                        outputStream.write(bytes, 0, read);

                        // Scale the bytes written to the share of the download they came from.
                        bytesDownloaded += (read * compressedSize) / size;

                        final long currentTimeMillis = SystemClock.uptimeMillis();
                        // Progress is reported at most once per progressIntervalMs, so with 500 a
                        // fast stream sends about two calls a second.
                        if ((lastProgressTime + progressIntervalMs) < currentTimeMillis) {
                            // The percentage uses long division, so 250 of 1,000 bytes gives 25.0
                            // and any fraction is dropped.
                            notifyProgress((int) bytesDownloaded, (int) totalBytes, (100 * bytesDownloaded) / totalBytes);
                            lastProgressTime = SystemClock.uptimeMillis();
                        }
                        // Breaking leaves a partial file, which download deletes afterwards
                        // because success stays false.
                        if (isCancelled()) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } finally {
            FileUtils2.close(outputStream);
        }
    }

    @Override
    public void addListener(@NonNull DownloadListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull DownloadListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    public void notifyStart(long totalBytes) {
        // The copy-on-write list iterates over a snapshot, so listeners may add or remove
        // themselves inside a callback.
        for (DownloadListener l : listeners) {
            l.onStart(totalBytes);
        }
    }

    public void notifyFinish(int bytesDownloaded, int totalBytes, boolean success) {
        for (DownloadListener l : listeners) {
            l.onFinish(bytesDownloaded, totalBytes, success);
        }
    }

    public void notifyProgress(int bytesDownloaded, int totalBytes, float progress) {
        for (DownloadListener l : listeners) {
            l.onProgress(bytesDownloaded, totalBytes, progress);
        }
    }

    @Override
    public void cancel() {
        // Nothing here clears the flag, so every later download on this instance also counts as
        // cancelled.
        cancelled.set(true);
    }

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
