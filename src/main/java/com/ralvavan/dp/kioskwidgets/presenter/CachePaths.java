/*
 * Builds and caches absolute paths for downloaded issues, cover images and general cache files
 * under the app's external storage directories. Each of the three static paths stays null until
 * its init method runs. The getters run that init lazily on first use and then append the file
 * name. When the external directory is unavailable, every path falls back to a fixed sdcard-style
 * folder.
 */
package com.ralvavan.dp.kioskwidgets.presenter;

import android.content.Context;

import java.io.File;

/**
 * Provides paths for cached data
 */
public class CachePaths {

    /**
     * Shared by the whole process, and ends with a separator once set, for example
     * "/x/files/issues/" when the external files directory is "/x/files".
     */
    public static String issuesPath = null;
    public static String cachePath = null;
    public static String coversPath = null;

    public static void initIssuesPath(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, which selects the
        // fallback branch.
        if (context.getExternalFilesDir(null) != null) {
            issuesPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "issues" + File.separator;

            File dir = new File(issuesPath);
            dir.mkdirs();
        } else {
            issuesPath = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String getIssuePath(Context context, String filename) {
        if (issuesPath == null)
            initIssuesPath(context);
        return issuesPath + File.separator + filename;
    }

    public static void initCoversPath(Context context) {
        if (context.getExternalCacheDir() != null) {
            coversPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + "covers" + File.separator;

            File dir = new File(coversPath);
            dir.mkdirs();
        } else {
            coversPath = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String getCoversPath(Context context, String filename) {
        if (coversPath == null)
            initCoversPath(context);
        return coversPath + File.separator + filename;
    }


    public static void initCachePath(Context context) {
        if (context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getAbsolutePath() + File.separator;

            // The cache branch also makes sure the issues path is set and that its directory
            // exists.
            if (issuesPath == null)
                initIssuesPath(context);


            File dir = new File(issuesPath);
            dir.mkdirs();

        } else {
            cachePath = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String getCachePath(Context context, String filename) {
        if (cachePath == null)
            initCachePath(context);
        return cachePath + File.separator + filename;
    }


}
