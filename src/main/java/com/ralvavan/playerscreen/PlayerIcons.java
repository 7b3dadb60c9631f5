/*
 * Lazily creates one shared set of four platform menu drawables, kept for the life of the process.
 */
package com.ralvavan.playerscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * The icons of the screen player's option menu, read once from the platform's menu icons.
 */
public class PlayerIcons {

    private static PlayerIcons instance;

    public final Drawable instructionsIcon;
    public final Drawable pagesIcon;
    public final Drawable settingsIcon;
    public final Drawable playerIcon;

    private PlayerIcons(Context context) {
        instructionsIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_help);
        pagesIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_gallery);
        settingsIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_preferences);
        playerIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_media_play);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; contexts passed in
     * later calls are ignored.
     */
    public static synchronized PlayerIcons getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared instance from holding on to an activity.
            instance = new PlayerIcons(context.getApplicationContext());
        }
        return instance;
    }
}
