package com.ralvavan.framework.utils.files;

import com.ralvavan.framework.utils.FileUtils2;

/**
 * File helpers; the work is done by {@link FileUtils2}.
 */
public class FileHelper
{
    /**
     * Deletes the file or the folder with all its content.
     *
     * @return true if nothing is left at the path.
     */
    public static boolean delete(String path)
    {
        return FileUtils2.delete(path);
    }
}
