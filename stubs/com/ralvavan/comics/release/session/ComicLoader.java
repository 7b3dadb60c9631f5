package com.ralvavan.comics.release.session;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the release engine that opens unreleased (protected) comics: the engine is not to
 * be had here, so no release folder is ever prepared and the player reports that it can't open
 * the comic. Comics given as a plain folder don't go through it.
 */
public class ComicLoader {

    private static final String TAG = "ComicLoader";

    /**
     * Would unlock the release folder for the application, user and key and return the folder
     * of the comic ready to load; always refuses.
     *
     * @return null: the release can't be opened
     */
    public String prepareReleaseFolder(Context context, String app, String user, String key, String releaseFolder) {
        Log.w(TAG, "Unreleased comics can't be opened: " + releaseFolder);
        return null;
    }
}
