package com.ralvavan.utils.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;

/**
 * Plays a video full screen with its controls. Reads the extras ExtraFilePath, ExtraCaption,
 * ExtraLoop, ExtraAutoPlay and ExtraSeekTo; back returns through backWithResult.
 */
public class VideoActivity extends Activity implements MediaControllerView.MediaPlayerViewListener {

    protected InterfaceVideo _videoView;

    protected MediaControllerView _controllerView;

    private boolean loop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        _videoView = VideoFactory.getAndroidVideoView(this);
        root.addView(_videoView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        _controllerView = new MediaControllerView(this, false);
        root.addView(_controllerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        Intent intent = getIntent();
        String path = intent.getStringExtra("ExtraFilePath");
        loop = intent.getBooleanExtra("ExtraLoop", false);
        final boolean autoPlay = intent.getBooleanExtra("ExtraAutoPlay", true);
        final int seekTo = intent.getIntExtra("ExtraSeekTo", 0);
        _controllerView.setCaption(intent.getStringExtra("ExtraCaption"));
        _controllerView.setMediaPlayer(this);

        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(loop);
                if (seekTo > 0) {
                    _videoView.seekTo(seekTo);
                }
                if (autoPlay) {
                    onMediaStarted();
                }
                _controllerView.show();
            }
        });
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                _controllerView.forceUpdate();
            }
        });
        if (path != null) {
            _videoView.setVideoURI(Uri.parse(path));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            _controllerView.show();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        backWithResult(false);
    }

    /**
     * Ends the activity, with or without a result.
     */
    protected void backWithResult(boolean canceled) {
        setResult(canceled ? RESULT_CANCELED : RESULT_OK);
        finish();
    }

    /**
     * @return how far the video has played, from 0 to 1
     */
    public float getProgress() {
        int duration = _videoView.getDuration();
        return duration > 0 ? _videoView.getCurrentPosition() / (float) duration : 0f;
    }

    @Override
    protected void onPause() {
        if (_videoView.isPlaying()) {
            _videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _controllerView.setMediaPlayer(null);
        _videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onMediaStarted() {
        _videoView.start();
    }

    @Override
    public void onMediaPaused() {
        _videoView.pause();
    }

    @Override
    public int getMediaDuration() {
        return _videoView.getDuration();
    }

    @Override
    public int getMediaCurrentPosition() {
        return _videoView.getCurrentPosition();
    }

    @Override
    public void seekMediaTo(int position) {
        _videoView.seekTo(position);
    }

    @Override
    public boolean isMediaPlaying() {
        return _videoView.isPlaying();
    }

    @Override
    public int getMediaBufferPercentage() {
        return _videoView.getBufferPercentage();
    }

    @Override
    public boolean isMediaRecording() {
        return false;
    }

    @Override
    public int getMediaSignalValue() {
        return 0;
    }
}
