package com.ralvavan.utils.widgets.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

/**
 * A view that plays a video, whatever it is drawn with (a SurfaceView based VideoView or a
 * TextureView).
 */
public interface InterfaceVideo {

    /**
     * @return the view to add to the layout
     */
    View getView();

    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    /**
     * @return the uri of the video being played, or null
     */
    Uri getUri();

    void start();

    void pause();

    /**
     * Starts playing again after suspend.
     */
    void resume();

    /**
     * Frees the player, keeping the position for resume.
     */
    void suspend();

    void stopPlayback();

    void seekTo(int msec);

    /**
     * Tells the view whether a seek is in progress.
     */
    void changeSeekState(boolean seeking);

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    int getBufferPercentage();

    void setZOrderOnTop(boolean onTop);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);
}
