package com.ralvavan.playerscreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.utils.players.PlayerSettings;
import com.ralvavan.xml.comicinfo.ComicInfo;

/**
 * Stand-in for the screen comic player (the engine that plays a comic scene by scene and shows its
 * pages): not to be had here. It keeps what the activity drives it with (the comic, the current
 * page and scene, player or pages mode) and shows the comic's title, so the player screen runs.
 */
public class PlayerView extends FrameLayout implements PlayerSettings.OnPlayerSettingsListener {

    private final TextView titleView;
    private ComicInfo comicInfo;
    private String comicPath;
    private int pageID;
    private int sceneID;
    private boolean pagesMode;
    private boolean playing;

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the comic of the folder at the page and scene.
     */
    public void startComic(ComicInfo comicInfo, String comicPath, int pageID, int sceneID) {
        this.comicInfo = comicInfo;
        this.comicPath = comicPath;
        this.pageID = pageID;
        this.sceneID = sceneID;
        this.playing = true;
        titleView.setText(comicInfo.getTitle());
    }

    public boolean isReady() {
        return comicInfo != null;
    }

    public String getCurrentComicTitle() {
        return comicInfo != null ? comicInfo.getTitle() : null;
    }

    public String getComicPath() {
        return comicPath;
    }

    public int getCurrentPageID() {
        return pageID;
    }

    public int getCurrentSceneID() {
        return sceneID;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Goes to the saved position of the comic once its settings are loaded.
     */
    @Override
    public void onPlayerSettingsChanged(PlayerSettings settings) {
        pageID = settings.getPageID();
        sceneID = settings.getSceneID();
    }

    public boolean isInPagesMode() {
        return pagesMode;
    }

    public void openPagesMode(int pageID) {
        this.pageID = pageID;
        pagesMode = true;
        playing = false;
    }

    public void closePagesMode() {
        pagesMode = false;
    }

    public void resumePagesMode() {
        pagesMode = true;
    }

    public void resumePlayer() {
        playing = isReady();
    }

    public void stop() {
        playing = false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
