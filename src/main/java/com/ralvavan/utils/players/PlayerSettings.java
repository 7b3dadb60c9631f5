package com.ralvavan.utils.players;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The comic player's saved reading position (page and scene) for each comic, kept in the
 * preferences. load reads the position of a comic and tells the listeners; save writes the
 * position set by setPositionInComic.
 */
public class PlayerSettings {

    /**
     * Told when the settings of a comic have been loaded.
     */
    public interface OnPlayerSettingsListener {
        void onPlayerSettingsChanged(PlayerSettings settings);
    }

    private static final String PREFS_NAME = "PlayerSettings";

    private static PlayerSettings instance;

    private final SharedPreferences preferences;

    private final CopyOnWriteArrayList<OnPlayerSettingsListener> listeners = new CopyOnWriteArrayList<OnPlayerSettingsListener>();

    private String comicTitle;
    private int pageID;
    private int sceneID;

    private PlayerSettings(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PlayerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerSettings(context);
        }
        return instance;
    }

    public void addOnPlayerSettingsListener(OnPlayerSettingsListener listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * Reads the saved position of the comic (page 0, scene 0 when none) and tells the listeners.
     */
    public void load(String comicTitle) {
        this.comicTitle = comicTitle;
        pageID = preferences.getInt(comicTitle + ".page", 0);
        sceneID = preferences.getInt(comicTitle + ".scene", 0);
        for (OnPlayerSettingsListener listener : listeners) {
            listener.onPlayerSettingsChanged(this);
        }
    }

    public void setPositionInComic(String comicTitle, int pageID, int sceneID) {
        this.comicTitle = comicTitle;
        this.pageID = pageID;
        this.sceneID = sceneID;
    }

    /**
     * Writes the position of the current comic.
     */
    public void save() {
        if (comicTitle != null) {
            preferences.edit().putInt(comicTitle + ".page", pageID).putInt(comicTitle + ".scene", sceneID).apply();
        }
    }

    public int getPageID() {
        return pageID;
    }

    public int getSceneID() {
        return sceneID;
    }
}
