/*
 * Checks in the background whether a document folder matches an expected salted MD5 and reports
 * the boolean to a ResultListener when done. The files under the folder, minus two excluded names,
 * are sorted by path and each is reduced to the MD5 of its content: the whole file for document
 * info files, and at most the first 40960 bytes for the rest. Two digests are built from those
 * per-file hashes, one in path order and one in hash order. Verification passes if either digest,
 * salted with the package name and the salt, equals the expected hash. onPostExecute hands the
 * result to the listener.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

final class ManifestHashTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private ResultListener listener;
    private String directory;
    private String salt;
    private String expectedHash;

    /**
     * Extensions, as returned by FileUtils2.getExtension, whose files are hashed in full rather
     * than truncated.
     */
    private static final List<String> DOCUMENT_INFO_EXTENSIONS = new ArrayList<String>(Arrays.asList(".proj", ".xml"));

    public ManifestHashTask(Context context, ResultListener listener, String directory, String salt, String expectedHash) {
        super();

        this.context = context;
        this.listener = listener;
        this.directory = directory;
        this.salt = salt;
        this.expectedHash = expectedHash;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return verifyHash(params);
    }

    protected Boolean verifyHash(Void[] params) {
        // Stays false when no digest could be computed, for example when the path is not a
        // directory or an IOException occurs while reading.
        boolean isVerified = false;
        List<String> filesExcludedList = new ArrayList<String>();
        filesExcludedList.add(".nomedia");
        filesExcludedList.add(".readerpersistence");

        List<String> hashes = computeDirectoryHashes(directory, filesExcludedList);
        for (String hash : hashes) {
            String computedHash = computeHash(context, salt, hash);
            // The expected hash must be non-empty; a null one never matches, because
            // String.equals(null) is false and the length check is then skipped.
            isVerified = computedHash.equals(expectedHash) && expectedHash.length() > 0;
            if (isVerified) {
                break;
            }
        }

        return isVerified;
    }

    private List<String> computeDirectoryHashes(String directoryPath, List<String> filesExcludedByName) {
        List<String> hashes = new ArrayList<String>();
        List<String> sortedHashes = new ArrayList<String>();
        File directory = new File(directoryPath);
        // shared buffer for the first 40 KB of files that are not hashed in full
        byte[] buffer = new byte[40960];
        try {
            if (directory.isDirectory()) {
                List<File> files = FileUtils2.listFiles(directory, null, new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        // Accepts only directories whose name does not begin with a dot;
                        // FileUtils2 defines how listFiles combines this filter with the true
                        // flag.
                        return pathname.isDirectory() && !pathname.getName().startsWith(".");
                    }
                }, true);

                // Sorting by path makes the first digest independent of the order in which the
                // file system lists entries.
                Collections.sort(files);

                StringBuilder sb = new StringBuilder();
                StringBuilder fullHashSb = new StringBuilder();
                for (File file : files) {
                    if (filesExcludedByName == null || !filesExcludedByName.contains(file.getName())) {
                        // sb holds only the current file's hash, so it is reset for each file.
                        sb.setLength(0);
                        InputStream inputStream = null;
                        try {
                            inputStream = InputStreamFactory.getInstance().createInputStream(file.getAbsolutePath());

                            byte[] pageBuffer;
                            if (DOCUMENT_INFO_EXTENSIONS.contains(FileUtils2.getExtension(file))) {
                                // document info files are hashed in full
                                pageBuffer = new byte[(int) file.length()];
                                IOUtils.read(inputStream, pageBuffer);
                            } else {
                                // For example, a 10240-byte file gets its own 10240-byte array,
                                // while a 100000-byte file has only its first 40960 bytes read
                                // into the shared buffer, which is refilled for each such file
                                // before hashing.
                                int readLength = Math.min((int) file.length(), 40960);
                                if (readLength < 40960) {
                                    pageBuffer = new byte[readLength];
                                } else {
                                    pageBuffer = buffer;
                                }
                                IOUtils.read(inputStream, pageBuffer);
                            }

                            sb.append(CryptoUtils.md5(pageBuffer));

                            // Append the file hash to the complete doc list
                            fullHashSb.append(sb.toString());
                            // The same hash also goes to sortedHashes for the digest that does not
                            // depend on order.
                            sortedHashes.add(sb.toString());

                        } finally {
                            // Closes the stream whether or not the read succeeded; an IOException
                            // still reaches the outer catch, and then no hashes are returned.
                            IOUtils.closeQuietly(inputStream);
                        }
                    }

                } // end file loop

                // Sort full hash list
                Collections.sort(sortedHashes);
                // Because sortedHashes is sorted by value, this concatenation depends only on file
                // contents, not on file paths.
                StringBuilder listHashSb = new StringBuilder();
                for (String hash : sortedHashes) {
                    listHashSb.append(hash);
                }

                // Index 0 is the path-ordered digest and index 1 the hash-ordered one; verifyHash
                // tries them in that order.
                hashes.add(MD5.getHashString(fullHashSb.toString()));
                hashes.add(MD5.getHashString(listHashSb.toString()));
            }
        } catch (IOException e) {
            Log.e("Manifest", "Error when create Package hash : " + e.getMessage());
        }
        return hashes;
    }

    private String computeHash(Context context, String salt, String hash) {
        // Salting ties the digest to this app's package name and the given salt; for example,
        // package p, salt s and digest d give the MD5 of the string "psd".
        return MD5.getHashString(context.getPackageName() + salt + hash);
    }

    protected void notifyResult(Boolean result) {
        // Calls the base onPostExecute before notifying the listener.
        super.onPostExecute(result);
        notifyListener(result);
    }

    /**
     * AsyncTask runs this on the main thread, so the listener is called there.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    public void notifyListener(boolean result) {
        if (listener != null) {
            listener.onResult(result);
        }
    };

    public interface ResultListener {
        void onResult(boolean hashOK);
    }

}
