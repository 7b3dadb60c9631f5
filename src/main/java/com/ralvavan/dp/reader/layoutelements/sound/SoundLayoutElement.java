/*
 * Plays an audio file or stream in a reader page and also records the user's own voice into a
 * per-element file that, once it exists, is played instead of the described source.
 * MediaControllerView is the on-screen play/pause/seek bar and calls back through the
 * MediaPlayerViewListener methods here, while page lifecycle callbacks (onLoad,
 * onBeforeLoad/onAfterLoad, onPause, onStop) pause, resume or tear down the same MediaPlayer.
 * Playback begins by posting prepareSource, whose prepared listener leads to onPlayerPrepared; the
 * boolean flags prepared, ready, seekable and sourceLoaded gate which calls may touch the player.
 * Play, pause and completion each send a statement through sendStatement.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.storage.ReaderStorage;
import com.ralvavan.dp.reader.layoutelements.AbstractMediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.listener.LayoutElementListener;
import com.ralvavan.dp.reader.layoutelements.listener.TextElementListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.FileElementDescription;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SoundLayoutElement extends AbstractMediaLayoutElement<FileElementDescription> implements OnBufferingUpdateListener, OnErrorListener, OnInfoListener,
        OnSeekCompleteListener, MediaPlayerViewListener {

    /**
     * Created anew by each prepareSource run, which releases the previous instance first; set to
     * null by releasePlayer.
     */
    protected MediaPlayer player;
    /**
     * Control bar pinned to the top of this view, with a height capped at 32dp.
     */
    protected MediaControllerView controller;
    protected MediaRecorder recorder;
    /**
     * Position in milliseconds that onPlayerPrepared seeks to once the player is ready; set by
     * onBeforeLoad or by onStateChanged before preparation, and cleared by resetState and onError.
     */
    protected int resumePosition;
    // 1 while recording, 3 once a recording has been stopped
    protected int recordState;
    /**
     * Kept open while the player reads from its file descriptor; it is closed by the next
     * prepareSource run or by unload.
     */
    protected FileInputStream fileStream;
    /**
     * ready is false while a seek is pending or the stream is buffering; seekMediaTo needs ready,
     * prepared and seekable to all be true.
     */
    protected boolean prepared, seekable, resumePending, ready, sourceLoaded;
    /**
     * Last percentage reported by onBufferingUpdate; it is only exposed once prepared is true.
     */
    protected int bufferPercent;

    /**
     * The minimum height keeps the 32dp control bar fully visible when the bounds are smaller.
     */
    public SoundLayoutElement(Context context) {
        super(context);

        resetState();
        setMinimumHeight(DensityUtils.dpToPx(32));
        controller = new MediaControllerView(getContext(), false);
        controller.setAlwaysShown(true);
        controller.setMediaPlayer(this);
        controller.setVisibility(VISIBLE);
        addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(32), android.view.Gravity.TOP));
    }

    /**
     * Clears playback bookkeeping without releasing the player; callers that tear down also call
     * releasePlayer.
     */
    public void resetState() {
        resumePending = false;
        prepared = false;
        sourceLoaded = false;
        resumePosition = 0;
        recordState = 0;
        setAllowedStart(false);
    }

    public void releasePlayer() {

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Fits the control bar to min(h, 32dp), so a view shorter than 32dp squeezes the bar rather
     * than clipping it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        if (h < DensityUtils.dpToPx(32)) {
            controller.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h, android.view.Gravity.TOP));
            controller.invalidate();
        } else {
            controller.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(32), android.view.Gravity.TOP));
            controller.invalidate();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only explicit pixel heights are raised to 32dp; negative values such as MATCH_PARENT or
        // WRAP_CONTENT pass through unchanged.
        if (params.height >= 0 && params.height < DensityUtils.dpToPx(32)) {
            params.height = DensityUtils.dpToPx(32);
        }

        super.setLayoutParams(params);
    }

    @Override
    public void applyLayoutParams() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = (int) bounds.size.width;
        // For example, bounds 20px high on a screen where 32dp is 64px give a height of 64px.
        params.height = Math.max((int) bounds.size.height, DensityUtils.dpToPx(32));
        params.setMargins((int) bounds.origin.x, (int) bounds.origin.y, 0, 0);
        requestLayout();
    }

    @Override
    public void onStartShow() {
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onStartHide() {

    }

    @Override
    public void onLoad() {

        String sourceFile = getSourceFile();
        if (new File(sourceFile).exists() || sourceFile.startsWith("http://") || sourceFile.startsWith("ftp://")) {
            controller.setAlwaysShown(true);
            controller.setVisibility(VISIBLE);
        } else {
            controller.setAlwaysShown(false);
            controller.setVisibility(INVISIBLE);
        }
        if (description.isAutoPlay()) {
            // When autoplay is set, the preparation request is queued first, and super.initialize
            // is posted so it skips this class's override, which would send a PLAY statement.
            prepareSource(getSourceFile(), true);
            this.post(new Runnable() {
                @Override
                public void run() {
                    SoundLayoutElement.super.initialize();
                }
            });
        }

    }

    @Override
    public void onPause() {

        // clearAnimationState also sends a PAUSE statement, so it is called only when playback was
        // actually running.
        if (isMediaPlaying()) {
            player.pause();
            clearAnimationState();
        }
        if (isMediaRecording()) {
            stopRecording();
        }
    }

    @Override
    public void onStop() {
        unregister(description.getMediaGroup(), this);
        resetState();
        releasePlayer();
    }

    @Override
    public void onUnload() {

    }

    /**
     * Detaches the controller and closes the descriptor stream, but leaves the player itself to
     * onStop or releasePlayer.
     */
    @Override
    public void unload() {
        recordState = 0;
        controller.setMediaPlayer(null);
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileStream = null;
        }
    }

    @Override
    public void onBeforeLoad() {

        super.onBeforeLoad();

        // Cancels a delayed autoplay start that may still be queued.
        removeCallbacks(playbackRunnable);
        // The player is paused, not released, so onAfterLoad can restart it; resumePosition is
        // saved in case it must be prepared again.
        if (isMediaPlaying()) {
            resumePosition = player.getCurrentPosition();
            player.pause();
            resumePending = true;
            clearAnimationState();
        }
        if (isMediaRecording()) {
            stopRecording();
        }
    }

    @Override
    public void onAfterLoad() {
        super.onAfterLoad();

        // Depends on the player kept alive since onBeforeLoad; resumePending is set only after a
        // running player was paused.
        if (resumePending) {
            player.start();
            controller.forceUpdate();
            initialize();
            resumePending = false;
        }
    }

    /**
     * Work is queued on the handler instead of running at once; with autoPlay false a missing
     * local file makes the queued run return without touching the player.
     */
    public void prepareSource(final String path, final boolean autoPlay) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!autoPlay && !new File(path).exists()) {
                    return;
                }
                seekable = true;
                sourceLoaded = true;
                register(description.getMediaGroup(), SoundLayoutElement.this);
                try {
                    if (player != null) {
                        player.release();
                    }
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            onPlayerPrepared(mp, autoPlay);
                        }
                    });
                    player.setOnCompletionListener(SoundLayoutElement.this);
                    player.setOnErrorListener(SoundLayoutElement.this);
                    // Looping follows the description's cached flag; onPlayerPrepared sets it
                    // again.
                    player.setLooping(description.isCached());
                    controller.setCaption(description.getFileName());
                    if (fileStream != null) {
                        fileStream.close();
                    }
                    fileStream = null;
                    // Data source selection: an http URL is passed as a string; a URI with no path
                    // goes through the content resolver; an existing file under the app's private
                    // files directory is opened as a file descriptor; anything else is handed to
                    // the platform as a URI.
                    if (path.startsWith("http://")) {
                        player.setDataSource(path);
                    } else {
                        Uri uri = Uri.parse(path);
                        if (uri.getPath() == null) {
                            player.setDataSource(getContext().getApplicationContext(), uri);
                        } else {
                            File sourceFile = new File(path);
                            if (sourceFile.exists() && sourceFile.getAbsolutePath().startsWith(getContext().getFilesDir().getAbsolutePath())) {
                                fileStream = new FileInputStream(sourceFile);
                                player.setDataSource(fileStream.getFD());
                            } else {
                                player.setDataSource(getContext().getApplicationContext(), uri);
                            }
                        }
                    }
                    // Synchronous preparation; any failure while setting the source or preparing
                    // lands in the catch below.
                    player.prepare();
                } catch (Exception e) {
                    controller.setCaption(getContext().getResources().getString(R.string.afdpreaderengine_cant_read_file));
                    controller.setAlwaysShown(false);
                    controller.setVisibility(VISIBLE);
                    controller.show();
                    sourceLoaded = false;
                    recordState = 0;
                    e.printStackTrace();
                    // Routes the failure through onError, which stops this element and reports
                    // completion.
                    onError(player, 0, 0);
                }
            }
        });
    }

    @Override
    public void setVisibleBounds(Constants.Rect currentBounds, Constants.Rect adjustedBounds) {

    }

    /**
     * Delayed autoplay start; it re-checks player and prepared because the player may have been
     * released or replaced during the delay.
     */
    Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                player.start();
                initialize();
            }
        }
    };

    /**
     * Finishes setup once the player can report its duration, then either waits on a pending seek
     * or marks the player ready, and starts playback if asked.
     */
    public void onPlayerPrepared(MediaPlayer player, boolean autoPlay) {
        prepared = true;
        // The field named volume stores the duration in milliseconds; the statements use it as the
        // total length.
        volume = getMediaDuration();
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnInfoListener(this);
        player.setLooping(description.isCached());
        // A saved position triggers a seek, and ready stays false until onSeekComplete.
        if (resumePosition > 0) {
            ready = false;
            this.player.seekTo(resumePosition);
        } else {
            ready = true;
        }
        if (autoPlay) {
            if (!isRegistered(description.getMediaGroup(), this)) {
                register(description.getMediaGroup(), this);
            }
            // Description-driven autoplay waits for the configured delay; otherwise autoPlay came
            // from a user start via onHide, so playback begins immediately.
            if (description.isAutoPlay()) {
                postDelayed(playbackRunnable, description.getAutoPlayDelay());
            } else {
                this.player.start();
                initialize();
            }

            if (description.isAutoPlay()) {
                setLoadContentState(Status.LoadState.Loaded);
            }

        }
        controller.forceUpdate();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        boolean handled = true;
        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            seekable = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            ready = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            ready = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        ready = true;
    }

    /**
     * Restarts a prepared player in place; when nothing is prepared it does nothing.
     */
    public void resumePlayback() {
        if (prepared) {
            if (!isRegistered(description.getMediaGroup(), this)) {
                register(description.getMediaGroup(), this);
            }
            player.start();
            controller.forceUpdate();
            initialize();
        }
    }

    /**
     * Prefers the user's recording when that file exists, then the description's source, and
     * otherwise returns the recording path even though no file is there.
     */
    protected String getSourceFile() {

        if (new File(getRecordingPath()).exists()) {
            return getRecordingPath();
        } else if (description != null && description.getSource() != null && description.getSource().getAbsolutePath() != null) {
            return description.getSource().getAbsolutePath();
        }
        return getRecordingPath();
    }

    // -------------------------------------
    // MEDIA PLAYER VIEW INTERFACE
    // -------------------------------------

    @Override
    public void onMediaStarted() {
        onHide();
    }

    /**
     * Unregisters from the media group first, then pauses only a prepared player.
     */
    @Override
    public void onMediaPaused() {
        unregister(description.getMediaGroup(), this);
        if (prepared) {
            player.pause();
            clearAnimationState();
        }
        // A recording stops, as onPause stops it.
        stopRecording();
    }

    @Override
    public int getMediaDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getMediaCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Reports the recorder's peak amplitude since the previous call, or 0 when not recording.
     */
    @Override
    public int getMediaSignalValue() {
        if (recorder != null && isMediaRecording()) {
            return recorder.getMaxAmplitude();
        } else {
            return 0;
        }
    }

    @Override
    public void seekMediaTo(int position) {
        if (prepared && ready && seekable) {
            ready = false;
            player.seekTo(position);
        }
    }

    @Override
    public boolean isMediaPlaying() {
        return prepared ? player.isPlaying() : false;
    }

    @Override
    public boolean isMediaRecording() {
        return recordState == 1 ? true : false;
    }

    @Override
    public int getMediaBufferPercentage() {
        return prepared ? bufferPercent : 0;
    }

    // -------------------------------------
    // MEDIA PLAYER VIEW INTERFACE END
    // -------------------------------------

    @Override
    protected long getLoadTime() {
        return 0;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void onShow() {
        onMediaPaused();
    }

    @Override
    public void onHide() {
        if (sourceLoaded) {
            resumePlayback();
        } else {
            prepareSource(getSourceFile(), true);
        }
    }

    @Override
    public void onStart() {

        // A recording is paused (stopped) like playback, as the play/pause button does.
        if (isMediaPlaying() || isMediaRecording()) {
            onMediaPaused();
        } else {
            onHide();
        }
    }

    @Override
    public void onStateChanged(int position) {
        if (prepared) {
            seekMediaTo(position);
        } else {
            resumePosition = position;
        }
    }

    @Override
    public void onStop2() {
        unregister(description.getMediaGroup(), this);
        resetState();
        releasePlayer();
        dispatchStop();
    }

    @Override
    public void handleEvent(LayoutElementListener listener) {
        if (listener instanceof TextElementListener) {
            ((TextElementListener) listener).onEvent(this);
        } else {
            super.handleEvent(listener);
        }
    }

    /**
     * Assumes the context is an Activity; the teardown is posted to the UI thread, while
     * onCompletion runs at once. Returning true tells MediaPlayer the error is handled, so it does
     * not also invoke the completion listener itself.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("LESound", "onError : " + what + ", " + extra);
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                unregister(description.getMediaGroup(), SoundLayoutElement.this);
                prepared = false;
                resumePosition = 0;
                onStop2();
            }
        });
        onCompletion(player);
        return true;
    }

    @Override
    protected void initialize() {

        super.initialize();
        if (player != null) {
            sendStatement(TinCanVerb.PLAY, MediaType.AUDIO, player.getCurrentPosition(), volume);
        }
    }

    @Override
    protected void onPlaybackCompleted() {

        super.onPlaybackCompleted();
        // Reports completion with position and total both set to the stored duration.
        if (player != null) {
            sendStatement(TinCanVerb.COMPLETE, MediaType.AUDIO, volume, volume);
        }
    }

    @Override
    protected void clearAnimationState() {

        super.clearAnimationState();
        if (player != null) {
            sendStatement(TinCanVerb.PAUSE, MediaType.AUDIO, player.getCurrentPosition(), volume);
        }
    }

    /**
     * Starting again while already recording (recordState 1) only ensures registration.
     */
    public void startRecording() {
        if (!isRegistered(description.getMediaGroup(), this)) {
            register(description.getMediaGroup(), this);
        }

        if (recordState != 1) {
            controller.setVisibility(VISIBLE);
            // The player is stopped so the recording file is not in use while playing; the flags
            // force a fresh prepareSource later.
            if (player != null) {
                player.stop();
                prepared = false;
                sourceLoaded = false;
            }
            recorder = new MediaRecorder();
            File out = new File(getRecordingPath());
            // Deletes an earlier take so each recording starts a new file.
            if (out.exists()) {
                out.delete();
            }
            // MediaRecorder requires the audio source before the output format, and the format
            // before the output file and encoder.
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(getRecordingPath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                recorder.prepare();
                controller.setCaption(description.getFileName());
                controller.setAlwaysShown(true);
                recorder.start();
                // recordState becomes 1 only after start succeeds, so a failed prepare leaves the
                // element in state 0.
                recordState = 1;
                controller.setRecorderBeginTime(System.currentTimeMillis());
                controller.forceUpdate();

            } catch (IOException e) {
                Log.e("LESoundRecorder", "compute() failed");
                recorder.release();
                recorder = null;
                controller.setCaption(getContext().getResources().getString(R.string.afdpreaderengine_cant_read_file));
                controller.setAlwaysShown(false);
                controller.setVisibility(VISIBLE);
                controller.show();
                sourceLoaded = false;
                recordState = 0;
                e.printStackTrace();
            }

        }
    }

    protected String getRecordingPath() {
        // One 3GP file per element identifier in the reader's data directory; getSourceFile checks
        // this path first.
        return ReaderStorage.getInstance().getDataDirectory() + File.separator + "LESoundRecorder_" + description.getIdentifier() + ".3gp";
    }

    public void stopRecording() {
        if (recordState == 1) {
            controller.show();
            Log.e("LESoundRecorder", "STOPRECORD " + getRecordingPath());
            recordState = 3;
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example right after start; the recorder is still released below.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            // Queues loading of the new take without playing it; autoPlay false makes the run skip
            // it if the file is gone by then.
            prepareSource(getRecordingPath(), false);
            controller.setAlwaysShown(true);
            controller.setVisibility(VISIBLE);
        }
        // Runs on every call, even when nothing was recording, so the controller redraws.
        controller.forceUpdate();

    }

    /**
     * While recording, it first stops the recording, which sets recordState to 3, then calls
     * itself again, and that second call takes the deletion branch.
     */
    public void discardRecording() {
        if (recordState != 1) {
            // Deleting here also defeats the prepareSource that stopRecording queued, since that
            // run finds no file and returns.
            File out = new File(getRecordingPath());
            if (out.exists()) {
                out.delete();
                sourceLoaded = false;
            }
            if (player != null) {
                player.stop();
                prepared = false;
                sourceLoaded = false;
            }
            controller.forceUpdate();
        } else {
            stopRecording();
            discardRecording();
        }
        controller.setVisibility(INVISIBLE);
    }

    @Override
    public float getProgress() {
        // Adding 1 to both position and duration avoids dividing by zero; for example, position
        // 4999 and duration 9999 give 5000/10000 = 0.5.
        if (player == null) {
            return 0;
        }
        return (player.getCurrentPosition() + 1.0F) / (player.getDuration() + 1.0F);
    }
}
