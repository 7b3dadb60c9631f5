package com.ralvavan.framework.utils;

import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File helpers: deleting files and folders, sizes, listing, closing streams.
 */
public class FileUtils2
{
    /**
     * Closes streams without throwing.
     */
    public static class StreamCloser
    {
        /**
         * Closes the stream, ignoring a null stream and any error.
         */
        public static void closeQuietly(Closeable closeable)
        {
            if (closeable != null)
            {
                try
                {
                    closeable.close();
                }
                catch (IOException e)
                {
                    // ignored
                }
            }
        }
    }

    /**
     * Closes the stream, ignoring a null stream; an error is printed.
     */
    public static void close(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the stream, ignoring a null stream and any error.
     */
    public static void closeQuietly(Closeable closeable)
    {
        StreamCloser.closeQuietly(closeable);
    }

    /**
     * Deletes the file or the folder with all its content.
     *
     * @param path : the path of the file or folder; null does nothing.
     * @return true if nothing is left at the path.
     */
    public static boolean delete(String path)
    {
        if (path == null)
        {
            return false;
        }
        return deleteFile(new File(path));
    }

    /**
     * Deletes the folder with all its content.
     *
     * @return true if nothing is left at the path.
     */
    public static boolean deleteDirectory(String path)
    {
        return delete(path);
    }

    /**
     * Deletes the folder with all its content.
     *
     * @return true if nothing is left at the path.
     */
    public static boolean deleteRecursively(String path)
    {
        return delete(path);
    }

    private static boolean deleteFile(File file)
    {
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * @return true if a file or folder exists at the path.
     */
    public static boolean fileExists(String path)
    {
        return path != null && new File(path).exists();
    }

    /**
     * @return the size in bytes of all the files under the folder (of the file itself for a file).
     */
    public static long getFolderSize(File folder)
    {
        if (!folder.isDirectory())
        {
            return folder.length();
        }
        long size = 0;
        File[] children = folder.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * @return the space available at the path, in megabytes.
     */
    public static float availableSpace(String path)
    {
        File file = new File(path);
        while (file != null && !file.exists())
        {
            file = file.getParentFile();
        }
        if (file == null)
        {
            return 0;
        }
        StatFs stat = new StatFs(file.getPath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }

    /**
     * @return the extension of the file's name with its dot (".xml"), or an empty string.
     */
    public static String getExtension(File file)
    {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot != -1 ? name.substring(dot) : "";
    }

    /**
     * Lists the files (not the folders) under a folder.
     *
     * @param directory : the folder.
     * @param fileFilter : the files to keep; null keeps them all.
     * @param directoryFilter : the sub-folders to go into; null goes into all.
     * @param recursive : false lists the folder's own files only.
     * @return the files found.
     */
    public static List<File> listFiles(File directory, FileFilter fileFilter, FileFilter directoryFilter, boolean recursive)
    {
        List<File> files = new ArrayList<File>();
        File[] children = directory.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                if (child.isDirectory())
                {
                    if (recursive && (directoryFilter == null || directoryFilter.accept(child)))
                    {
                        files.addAll(listFiles(child, fileFilter, directoryFilter, true));
                    }
                }
                else if (fileFilter == null || fileFilter.accept(child))
                {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * @return the size in a readable form: "512 B", "1.5 KB", "12.3 MB", "1.2 GB".
     */
    public static String formatBytes(long bytes)
    {
        if (bytes < 1024)
        {
            return bytes + " B";
        }
        String[] units = { "KB", "MB", "GB", "TB" };
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
