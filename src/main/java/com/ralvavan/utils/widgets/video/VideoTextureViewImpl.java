/*
 * Plays a video into a TextureView's surface through a MediaPlayer of its own, linking the surface
 * lifecycle to the caller's play requests. openVideo builds a new player only once both a URI and
 * a surface exist, so setVideoURI and onSurfaceTextureAvailable each try it and whichever comes
 * last succeeds. Calls made before the player is prepared are kept in playRequested and
 * suspendedPosition, then applied in onPrepared. suspend and the destruction of the surface save
 * the position and release the player; resume or a new surface reopens it and seeks back.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

/**
 * InterfaceVideo drawn in a TextureView (so it can be moved, faded and layered like any view),
 * playing through a MediaPlayer of its own.
 */
public class VideoTextureViewImpl extends TextureView implements InterfaceVideo, TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    private Uri uri;
    private Surface surface;
    /**
     * True only between onPrepared and the next release; each call that touches the player's
     * playback first checks it, since the player may be null or still preparing.
     */
    private boolean prepared;
    /**
     * The caller's wish to play, kept across preparation: start sets it, pause, completion and
     * stopPlayback clear it, and onPrepared starts playback only when it is set.
     */
    private boolean playRequested;
    private int bufferPercentage;
    /**
     * Milliseconds to seek to once prepared; 0 means none, so a saved position of exactly 0 is not
     * sought.
     */
    private int suspendedPosition;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public VideoTextureViewImpl(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new URI starts from the beginning, not from a position saved for the previous one.
        suspendedPosition = 0;
        openVideo();
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    private void openVideo() {
        // The old player is released first, so only one player at a time draws to the surface.
        release();
        // Without a surface the call does nothing; onSurfaceTextureAvailable calls openVideo again
        // once the texture exists.
        if (uri == null || surface == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // For example, a suspend at 42000 ms stores 42000; the next preparation seeks
                // there and clears it.
                if (suspendedPosition > 0) {
                    mp.seekTo(suspendedPosition);
                    suspendedPosition = 0;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                // The caller's listener runs before start, so it can still adjust the player.
                if (playRequested) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playRequested = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false when no listener is set lets MediaPlayer go on to call the
                // completion listener, as it does for unhandled errors.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failed setDataSource goes to the same error listener, and the player stays
            // unprepared.
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void start() {
        playRequested = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        playRequested = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void resume() {
        // The position saved by suspend is applied when the new player prepares; playback restarts
        // only if playRequested is still set.
        openVideo();
    }

    @Override
    public void suspend() {
        // When not prepared, a seek already waiting in suspendedPosition is kept.
        if (prepared) {
            suspendedPosition = getCurrentPosition();
        }
        release();
    }

    @Override
    public void stopPlayback() {
        playRequested = false;
        release();
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation the seek is kept and applied in onPrepared.
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            suspendedPosition = msec;
        }
    }

    @Override
    public void changeSeekState(boolean seeking) {
        // the texture keeps showing the last frame during a seek: nothing to change
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // Until prepared, -1 stands for an unknown duration and 0 for the position.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        // a TextureView is drawn in the view hierarchy: its z-order follows the views
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // This Surface wraps the texture for the player and is released in
        // onSurfaceTextureDestroyed.
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        suspend();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture, since the player no longer
        // draws into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
