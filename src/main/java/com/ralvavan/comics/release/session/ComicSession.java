package com.ralvavan.comics.release.session;

/**
 * The comic being read: its folder and the loader that opened it, from init until clear.
 */
public class ComicSession {

    private static String folder;
    private static ComicLoader loader;

    public static synchronized void init(String comicFolder, ComicLoader comicLoader) {
        folder = comicFolder;
        loader = comicLoader;
    }

    public static synchronized void clear() {
        folder = null;
        loader = null;
    }

    /**
     * The folder of the comic being read, null when none is.
     */
    public static synchronized String getFolder() {
        return folder;
    }

    public static synchronized ComicLoader getLoader() {
        return loader;
    }
}
