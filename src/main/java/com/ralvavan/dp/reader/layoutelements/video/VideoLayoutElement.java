/*
 * Shows a video inside a reader page as a poster image that gives way to an inline player, and
 * keeps the player, its controller bar and the loading spinner in step with the page's load and
 * show lifecycle. Playback begins in preparePlayback, which installs this element as the video
 * view's listener. onPrepared then stores the MediaPlayer and sets prepared, and configurePlayer
 * applies looping, any pending seek and the allowed-start flag. Most queries and commands check
 * prepared first, and pendingSeekPosition carries a position across a suspend or an early state
 * change until the player is ready. Deferred work goes through postTask so that onUnload can
 * cancel it, and errors or a muted completion fall back to the idle poster through onStop2.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.AbstractMediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.listener.LayoutElementListener;
import com.ralvavan.dp.reader.layoutelements.listener.VideoElementListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionCounter;
import com.ralvavan.dp.reader.model.layoutelements.ImageLayoutElement;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.video.VideoTextureViewImpl;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements android media player to play Video Layout Element.
 */
public class VideoLayoutElement extends AbstractMediaLayoutElement<ImageLayoutElement> implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaControllerView.FullScreenListener, MediaControllerView.MediaPlayerViewListener {

    /**
     * Set when onBeforeLoad suspends a prepared video, so that onAfterLoad knows to resume it. It
     * is cleared again in both of those places and in resetState.
     */
    private boolean resumeOnShow;
    private Animation fadeInAnimation, fadeOutAnimation, showControlsAnimation, hideControlsAnimation;
    /**
     * Set by onError and cleared only when preparePlayback runs again; resetState leaves it
     * untouched. The tap listener reads it through hasError.
     */
    private boolean errorOccurred;
    /**
     * Turned off when the player reports MEDIA_INFO_NOT_SEEKABLE; after that seekMediaTo ignores
     * every request until preparePlayback or resetState sets it back.
     */
    private boolean canSeek;
    private ProgressBar loadingIndicator;
    private boolean prepared;
    /**
     * Records that preparePlayback has run, so that onHide resumes the existing player instead of
     * preparing a new one.
     */
    private boolean playRequested;
    /**
     * Prevents overlapping seeks: it is false while a seek or buffering is in progress, and
     * becomes true again on onSeekComplete or MEDIA_INFO_BUFFERING_END.
     */
    private boolean seekReady;
    private int videoWidth;
    private int videoHeight;
    private int bufferPercent;
    /**
     * Position in milliseconds, as passed to MediaPlayer.seekTo, to apply once the player is
     * prepared. A value of 0 means start from the beginning, and configurePlayer then skips the
     * seek.
     */
    private int pendingSeekPosition;
    /**
     * Set by onLoad; onBeforeLoad saves or blocks playback only once this flag is true.
     */
    private boolean startOnShow = false;
    // containers
    private FrameLayout videoContainer;
    /**
     * Poster drawn above the video container. onInfo fades its alpha to 0, and onStop restores it
     * to 1.
     */
    private LEImage posterView;

    private InterfaceVideo videoView;
    /**
     * Bottom control bar, which calls back into this element through setMediaPlayer and its
     * inactivity listener.
     */
    private MediaControllerView controllerView;

    /**
     * Non-null only from onPrepared until the next resetState; getProgress reports 0 while it is
     * null.
     */
    private MediaPlayer mediaPlayer;

    private Handler handler;

    /**
     * Holds the wrappers that postDelayedTask puts on the handler, so that cancelPendingTasks can
     * remove them. The list is synchronized because wrappers also remove themselves when they run.
     */
    private List<Runnable> pendingTasks = Collections.synchronizedList(new ArrayList<Runnable>());

    private VideoEventWellListener eventWellListener;

    public VideoLayoutElement(Context context) {
        super(context);
        resetState();
        // Created before initViews, which posts the spinner's initial hide to it.
        handler = SafeHandler.getInstance().createHandler();
        eventWellListener = new VideoEventWellListener(this);
        errorOccurred = false;
        initViews();
        initAnimations();
    }

    /**
     * Returns the playback flags to the unprepared state, drops the MediaPlayer reference and sets
     * allowed start back to true. errorOccurred and startOnShow keep their values.
     */
    public void resetState() {
        mediaPlayer = null;
        resumeOnShow = false;
        prepared = false;
        playRequested = false;
        canSeek = true;
        seekReady = false;
        bufferPercent = 0;
        videoWidth = 0;
        videoHeight = 0;
        pendingSeekPosition = 0;
        setAllowedStart(true);
    }

    /**
     * Builds the view tree. The container holds the controller bar at the bottom and the centred
     * spinner, and later the video surface that attachVideoView inserts beneath them. The poster
     * is added after the container so that it draws on top.
     */
    public void initViews() {
        this.setBackgroundColor(Color.TRANSPARENT);

        this.posterView = new LEImage(getContext());
        this.posterView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.posterView.setBackgroundColor(Color.TRANSPARENT);
        this.posterView.setVisibility(View.VISIBLE);

        this.controllerView = new MediaControllerView(this.getContext(), false);
        this.controllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        this.controllerView.setAlwaysShown(true);
        this.controllerView.setMediaPlayer(this);
        this.controllerView.setVisibility(View.INVISIBLE);

        videoView = null;
        // postAndWait must have run the factory before it returns, because the next line
        // dereferences videoView.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                videoView = VideoFactory.getAndroidVideoView(getContext());
            }
        });
        this.videoView.getView().setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.videoView.getView().setLayoutParams(layoutparams);

        this.loadingIndicator = new ProgressBar(this.getContext());
        this.loadingIndicator.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The hide is posted, so the spinner only becomes INVISIBLE once the handler runs.
        // setLoadingVisible fades it in only from INVISIBLE.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.setVisibility(View.INVISIBLE);
            }
        });
        this.loadingIndicator.setBackgroundResource(R.drawable.afdpreaderengine_background_waiting);
        int padding = DensityUtils.pxToDp(8);
        this.loadingIndicator.setPadding(padding, padding, padding, padding);
        this.loadingIndicator.setIndeterminate(true);

        this.videoContainer = new FrameLayout(this.getContext());
        this.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.videoContainer.setVisibility(View.INVISIBLE);
        this.videoContainer.setBackgroundColor(Color.TRANSPARENT);
        this.videoContainer.addView(this.controllerView);
        this.videoContainer.addView(this.loadingIndicator);

        // Added last, so the poster sits above the whole video container.
        this.addView(this.videoContainer);
        this.addView(this.posterView);
    }

    /**
     * The controller fades in or out over 250 ms. The show animation ends by restarting the
     * controller's inactivity timeout, and when that timeout expires the bar is hidden again
     * through setControlsVisible(false).
     */
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        showControlsAnimation = new AlphaAnimation(0.0f, 1.0f) {
            {
                setDuration(250);
                setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        controllerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        controllerView.refreshTimeout();
                        controllerView.clearAnimation();
                        // Alpha is pinned to 1 after the animation is cleared, so the bar stays
                        // fully opaque.
                        controllerView.setAlpha(1.0f);
                    }
                });
            }
        };

        hideControlsAnimation = new AlphaAnimation(1.0f, 0.0f) {
            {
                setDuration(250);
                setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        controllerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Ends in INVISIBLE, which is the state that toggleControls and
                        // setControlsVisible test for.
                        controllerView.setVisibility(View.INVISIBLE);
                        controllerView.clearAnimation();
                    }
                });
            }
        };

        controllerView.setOnInactivityListener(new MediaControllerView.OnInactivityListener() {
            @Override
            public void onTimeout(View v) {
                setControlsVisible(false);
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean hasError() {
        return errorOccurred;
    }

    /**
     * Always false. Readiness is reported instead through syncLoadListener in onPrepared, and
     * through the Loaded state that onStartShow sets.
     */
    @Override
    public boolean isContentReady() {
        return false;
    }

    /**
     * The poster comes from the image description when there is one; otherwise it is decoded
     * directly from the file source. Without an image description, the load state is set to Loaded
     * right away.
     */
    @Override
    public void onStartShow() {
        // On positionne le poster
        if (this.description.getImageDescription() != null) {
            this.posterView.setLayoutElementDescription(this.description.getImageDescription());
            this.posterView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.posterView.startLoading();
        } else if (this.description.getFileSource() != null) {
            String url = this.description.getFileSource().getAbsolutePath();
            this.posterView.setImageBitmap(BitmapFactory.decodeFile(url));
        }
        showPoster();
        // Only fullscreen-enabled descriptions register this element as the controller's
        // full-screen listener, and onUnload removes it under the same condition.
        if(description.isFullscreen()){
            this.controllerView.setFullScreenListener(this);
        }
        this.controllerView.setCaption(this.description.getCaption());
        if (this.description.getImageDescription() == null) {
            setLoadContentState(Status.LoadState.Loaded);
        }
    }

    @Override
    public void onStartHide() {
        // nop
    }

    /**
     * Autoplay is scheduled after getAutoPlayDelay through postDelayedTask, so onUnload can cancel
     * it if the element goes away first. Paused descriptions are never autoplayed here.
     */
    @Override
    public void onLoad() {
        startOnShow = true;
        // Start automatically unless the video only plays full screen
        if (this.description.isAutoPlay() && !this.description.isPaused()) {
            this.postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    preparePlayback();
                }
            }, this.description.getAutoPlayDelay());
        }
    }

    @Override
    public void onPause() {
        // isMediaPlaying is false until the player is prepared, so mediaPlayer is non-null
        // whenever pause is called.
        if (isMediaPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * The listeners are removed first, so late prepared, completion or error callbacks do not act
     * on the reset state. The poster is then made opaque again, because onInfo may have faded its
     * alpha to 0.
     */
    @Override
    public void onStop() {
        try {
            this.videoView.setOnPreparedListener(null);
            this.videoView.setOnCompletionListener(null);
            this.videoView.setOnErrorListener(null);
            if (isVideoShowing()) {
                videoView.stopPlayback();
            }
            this.posterView.setVisibility(View.VISIBLE);
            this.posterView.clearAnimation();
            this.posterView.setAlpha(1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetState();
        unregister(this.description.getMediaId(), this);
        showIdleState();
    }

    /**
     * Clears the controller's references back to this element and drops queued tasks, so no
     * autoplay or idle-state runnable runs after unload.
     */
    @Override
    public void onUnload() {
        if(description.isFullscreen()){
            this.controllerView.setFullScreenListener(null);
        }
        this.controllerView.setMediaPlayer(null);
        this.controllerView.setOnInactivityListener(null);
        this.cancelPendingTasks();
    }

    /**
     * After onLoad, a reload suspends a prepared video and remembers whether it was playing and
     * where. For example, a video playing at 12000 ms gets allowed start true and
     * pendingSeekPosition 12000, so when onPrepared runs again configurePlayer seeks there and
     * restarts.
     */
    @Override
    public void onBeforeLoad() {
        super.onBeforeLoad();

        if (startOnShow) {
            setAllowedStart(false);
            if (prepared) {
                // on conserve l'état de lecture
                setAllowedStart(this.videoView.isPlaying());
                // on mémorise la position courante
                pendingSeekPosition = this.videoView.getCurrentPosition();
                // on met la vidéo en suspend
                this.videoView.suspend();
                // Cleared so that every prepared-guarded query returns its default until
                // onPrepared fires again.
                prepared = false;
                resumeOnShow = true;
            } else {
                setAllowedStart(false);
                resumeOnShow = false;
            }
        }
    }

    /**
     * Resumes only what onBeforeLoad suspended, then clears the flag so that a later load without
     * a suspend does not resume.
     */
    @Override
    public void onAfterLoad() {
        super.onAfterLoad();
        if (resumeOnShow) {
            // on resume
            this.videoView.resume();
            resumeOnShow = false;
        }

    }

    /**
     * True only while the player is prepared, actually playing and its surface is VISIBLE. The tap
     * listener uses it to decide whether a tap should start playback.
     */
    public boolean isVideoShowing() {
        return prepared && this.videoView.isPlaying() && this.videoView.getView().getVisibility() == View.VISIBLE;
    }

    /**
     * Passes the controller's current progress to the full-screen activity, so that playback
     * continues from the same point.
     */
    public void openFullScreen() {
        startFullScreenActivity(this.controllerView.getMSecondsProgress());
    }

    /**
     * A null counter opens the video at position 0.
     */
    private void openFullScreenAt(AveActionCounter counter) {
        startFullScreenActivity(counter == null ? 0 : counter.getCount());
    }

    /**
     * Autoplay in full screen is requested for paused descriptions, or whenever the inline video
     * is already playing.
     */
    private void startFullScreenActivity(int pos) {
        boolean autoplay = this.description.isPaused();

        Intent fsIntent = new Intent(getContext(), LEVideoFullScreenActitvity.class);
        fsIntent.putExtra("ExtraFilePath", description.getSource().getAbsolutePath());
        fsIntent.putExtra("ExtraCaption", description.getCaption());
        fsIntent.putExtra("ExtraLoop", description.isLooping());
        fsIntent.putExtra("ExtraAutoPlay", autoplay || videoView.isPlaying());
        fsIntent.putExtra("ExtraSeekTo", pos);
        fsIntent.putExtra("ExtraDescription", this.description);

        // Make the context available to the full screen activity
        if (getContext() instanceof AVEReaderContext) {
            ActivityExtraReference.getInstance().putExtra(LEVideoFullScreenActitvity.class, getContext());
        }

        // When the context is an AVEReaderContext, the reader also receives an event carrying this
        // element's description before the activity starts.
        if (getContext() instanceof AVEReaderContext) {
            ReaderEvents.dispatch((AVEReaderContext) getContext(), 1051,
                    this.getLayoutElementDescription());
        }

        ((Activity) this.getContext()).startActivityForResult(fsIntent, 5113);
        ((Activity) this.getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Defers preparePlayback through postTask, so callers such as the tap listener return before
     * the player is set up, and onUnload can still cancel the pending task.
     */
    public void startPlayback() {
        postTask(new Runnable() {
            @Override
            public void run() {
                preparePlayback();
            }
        });
    }

    /**
     * Resets the error and seek flags, registers this element under its media id, then shows the
     * container and spinner and attaches the surface before setting the URI. initialize then sets
     * isRunning, because prepared is still false, so onPrepared sends the play statement once the
     * player is ready.
     */
    private void preparePlayback() {
        String url = this.description.getSource().getAbsolutePath();

        if (url != null) {
            setAllowedStart(true);
            canSeek = true;
            playRequested = true;
            errorOccurred = false;
            register(this.description.getMediaId(), VideoLayoutElement.this);
            this.controllerView.setMediaPlayer(VideoLayoutElement.this);
            showVideoState();
            this.videoView.setOnPreparedListener(VideoLayoutElement.this);
            this.videoView.setOnCompletionListener(VideoLayoutElement.this);
            this.videoView.setOnErrorListener(VideoLayoutElement.this);
            this.videoView.setVideoURI(Uri.parse(url));
            this.videoView.getView().requestFocus();
            initialize();

        } else {
            // A null path shows the problem background instead of playing.
            this.showError();
        }
    }

    /**
     * Ignored while the surface is hidden; otherwise it flips the controller between shown and
     * hidden.
     */
    public void toggleControls() {
        if (this.videoView.getView().getVisibility() == View.VISIBLE) {
            setControlsVisible(controllerView.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Clears the inactivity timeout before animating, and the show animation restarts it when it
     * ends. Controls are shown only while the description is not loaded and the bar is not already
     * visible, and hidden only when visible, so repeated calls do not start duplicate animations.
     */
    public void setControlsVisible(boolean visible) {
        this.controllerView.clearTimeout();
        if (visible) {
            if (this.controllerView.getVisibility() != View.VISIBLE && !this.description.isLoaded()) {
                this.controllerView.startAnimation(showControlsAnimation);
            }
        } else if (this.controllerView.getVisibility() == View.VISIBLE) {
            this.controllerView.startAnimation(hideControlsAnimation);
        }
    }

    /**
     * Fades only between VISIBLE and INVISIBLE. A spinner that onInfo has set to GONE is left as
     * it is in both directions.
     */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            if (this.loadingIndicator.getVisibility() == View.INVISIBLE) {
                this.loadingIndicator.startAnimation(fadeInAnimation);
                this.loadingIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.loadingIndicator.getVisibility() == View.VISIBLE) {
                this.loadingIndicator.startAnimation(fadeOutAnimation);
                this.loadingIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showIdleState() {
        showPoster();
        cancelAnimation();
    }

    /**
     * Hides every part of the video container and removes the surface from the tree, leaving only
     * the poster.
     */
    private void showPoster() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.posterView.setVisibility(View.VISIBLE);
        this.videoContainer.setVisibility(View.INVISIBLE);
        this.loadingIndicator.setVisibility(View.INVISIBLE);
        this.controllerView.setVisibility(View.INVISIBLE);
        detachVideoView();
    }

    private void showVideoState() {
        // Below API 17 the poster is hidden at once. From API 17 it stays until
        // MEDIA_INFO_VIDEO_RENDERING_START fades it out in onInfo, so it covers the surface until
        // the first frame is rendered.
        if (Build.VERSION.SDK_INT < 17) {
            this.posterView.setVisibility(View.INVISIBLE);
        }
        this.videoContainer.setVisibility(View.VISIBLE);
        this.loadingIndicator.setVisibility(View.VISIBLE);
        this.controllerView.setVisibility(View.INVISIBLE);
        this.controllerView.show();
        attachVideoView();
    }

    @Override
    public void setVisibleBounds(Constants.Rect visibleRect, Constants.Rect intersectRect) {
        // TODO : Déterminer si l'on cache le contrôleur
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventWellListener;
    }

    /**
     * Notifies syncLoadListener, stores the player and marks it prepared. If a play statement is
     * pending from initialize, it is sent now with volume set to the duration; for example, a
     * 90000 ms video sends PLAY at its current position with 90000.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (syncLoadListener != null) {
            syncLoadListener.onLoaded(this);
        }
        this.mediaPlayer = mp;
        this.prepared = true;
        if (isRunning) {
            volume = this.getMediaDuration();
            this.sendPlayEvent();
            isRunning = false;
        }
        this.setLoadingVisible(false);
        configurePlayer();
    }

    /**
     * Applies the listeners and looping, then either seeks to pendingSeekPosition, leaving
     * seekReady false until onSeekComplete, or marks seeks as ready at once. The player starts
     * only when the allowed-start flag is set, so a video that onBeforeLoad saved as paused stays
     * paused at its old position.
     */
    private void configurePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.mediaPlayer.setOnSeekCompleteListener(this);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
            this.mediaPlayer.setOnInfoListener(this);

            this.mediaPlayer.setLooping(this.description.isLooping());

            // on peut seek vers la position de départ
            if (pendingSeekPosition != 0) {
                seekReady = false;
                mediaPlayer.seekTo(pendingSeekPosition);
            } else {
                seekReady = true;
            }
            if (isAllowedStart()) {
                mediaPlayer.start();
            }
            controllerView.forceUpdate();
        }
    }

    /**
     * Returns true for the four info codes it acts on: not seekable; buffering start and end,
     * which toggle the spinner and seekReady; and, from API 17, rendering start, which fades the
     * poster out 100 ms later.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (Debug.LOGENABLED) {
            Log.i("LEVideo", "what : " + what + " extra : " + extra);
        }
        boolean isHandled = true;
        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            canSeek = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            });
            seekReady = false;

        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
            seekReady = true;
        } else if (Build.VERSION.SDK_INT >= 17 && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    posterView.animate().alpha(0f).start();
                }
            }, 100);
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only stored here; getMediaBufferPercentage reads the video view instead.
        bufferPercent = percent;
    }

    /**
     * Allows seekMediaTo to seek again and hides the spinner that seekMediaTo may have shown for
     * an m4v source.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (Debug.LOGENABLED) {
            Log.i("", "onSeekComplete");
        }
        seekReady = true;
        this.videoView.changeSeekState(false);
        this.setLoadingVisible(false);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Reported by the player and exposed through getReelVideoWidth and getReelVideoHeight;
        // both are 0 after resetState until this fires again.
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Inserts the surface at index 0, so that the controller and spinner added in initViews draw
     * above it. The parent check means repeated calls add it only once.
     */
    public void attachVideoView() {
        if (this.videoView.getView().getParent() == null) {
            this.videoView.setZOrderOnTop(false);
            this.videoContainer.addView(this.videoView.getView(), 0);
        }
    }

    /**
     * Removes the surface only if it is attached, switching its z-order back as it leaves the
     * container.
     */
    public void detachVideoView() {
        if (this.videoView.getView().getParent() != null) {
            this.videoView.setZOrderOnTop(true);
            this.videoContainer.removeView(this.videoView.getView());
        }
    }

    public int getReelVideoWidth() {
        return videoWidth;
    }

    public int getReelVideoHeight() {
        return videoHeight;
    }

    /**
     * Re-registers under the media id when needed, for example after onMediaPaused unregistered
     * it, and starts the view only when prepared. initialize runs either way, sending PLAY now or
     * leaving it for onPrepared.
     */
    @Override
    public void onMediaStarted() {
        if (this.prepared) {
            // register if not registered (es FULLSCREEN)
            if (!this.isRegistered(this.description.getMediaId(), this)) {
                this.register(this.description.getMediaId(), this);
            }
            this.videoView.start();
        }
        initialize();
    }

    /**
     * Before preparation there is nothing to pause, so the allowed-start flag is cleared instead
     * and configurePlayer will not start the player once it is prepared. clearAnimationState also
     * sends a PAUSE statement.
     */
    @Override
    public void onMediaPaused() {
        this.unregister(this.description.getMediaId(), this);
        if (this.prepared) {
            this.videoView.pause();
        } else {
            // TODO : est-ce que cela ne bloque pas l'autostart coté phone ?
            this.setAllowedStart(false);
        }
        this.clearAnimationState();
    }

    /**
     * Like the other media queries below, it returns 0 or false until the player is prepared, so
     * the controller reads neutral values before onPrepared.
     */
    @Override
    public int getMediaDuration() {
        return this.prepared ? this.videoView.getDuration() : 0;
    }

    @Override
    public int getMediaCurrentPosition() {
        return this.prepared ? this.videoView.getCurrentPosition() : 0;
    }

    /**
     * A seek is dropped unless the player is prepared, no other seek or buffering is in progress,
     * and the media is seekable. onSeekComplete sets seekReady back to true.
     */
    @Override
    public void seekMediaTo(int pos) {
        if (this.prepared && seekReady && canSeek) {
            seekReady = false;

            // Show the loading indicator while seeking an m4v on the texture view
            if (this.videoView instanceof VideoTextureViewImpl && this.videoView.getUri().getPath().endsWith("m4v")) {
                setLoadingVisible(true);
            }
            this.videoView.seekTo(pos);
        }
    }

    @Override
    public boolean isMediaPlaying() {
        return this.prepared ? this.videoView.isPlaying() : false;
    }

    @Override
    public int getMediaBufferPercentage() {
        return this.prepared ? this.videoView.getBufferPercentage() : 0;
    }

    /**
     * Showing pauses the video through onMediaPaused; onHide is the path that starts it.
     */
    @Override
    public void onShow() {
        this.onMediaPaused();
    }

    /**
     * Resumes the existing player if playback was requested before, opens full screen at position
     * 0 for paused descriptions, and otherwise prepares playback inline.
     */
    @Override
    public void onHide() {
        if (playRequested) {
            this.onMediaStarted();
        } else if (this.description.isPaused()) {
            startFullScreenActivity(0);
        } else {
            // on commence la vidéo
            this.startPlayback();
        }
    }

    /**
     * Works as a play/pause toggle: a playing video is paused, and anything else goes through
     * onHide's start logic.
     */
    @Override
    public void onStart() {
        if (isMediaPlaying()) {
            this.onMediaPaused();
        } else {
            this.onHide();
        }
    }

    /**
     * Before preparation the position is kept in pendingSeekPosition for configurePlayer;
     * afterwards it seeks directly, subject to seekMediaTo's guards.
     */
    @Override
    public void onStateChanged(int position) {
        if (this.prepared) {
            this.seekMediaTo(position);
        } else {
            pendingSeekPosition = position;
        }
    }

    /**
     * For paused descriptions only a repeating counter has an effect, opening full screen at its
     * count. Otherwise the count becomes the target position and the counter's active flag decides
     * play or pause. For example, an active counter at 5000 before preparation stores 5000, so
     * configurePlayer seeks there and starts once the player is prepared.
     */
    @Override
    public void applyConfiguration(AveActionCounter counter) {
        if (this.description.isPaused() && counter.isRepeat()) {
            openFullScreenAt(counter);
        } else if (!this.description.isPaused()) {
            onStateChanged(counter.getCount());
            if (counter.isActive()) {
                setAllowedStart(true);
                onMediaStarted();
            } else {
                setAllowedStart(false);
                onMediaPaused();
            }
        }
    }

    /**
     * Stops playback, resets the flags and unregisters at once, while the return to the idle
     * poster is posted as a task.
     */
    @Override
    public void onStop2() {
        setAllowedStart(true);
        this.resetState();
        this.videoView.stopPlayback();
        this.unregister(this.description.getMediaId(), this);

        postTask(new Runnable() {
            @Override
            public void run() {
                showIdleState();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a muted, non-looping, prepared video returns to the idle poster on completion.
        if (this.description.isMuted() && !this.description.isLooping() && this.prepared) {
            this.onStop2();
        }
        super.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("LEVideo", "onError : " + what + ", " + extra);
        errorOccurred = true;
        showError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Runs onStop2 as a posted task, then replaces the poster with the problem drawable and sets
     * the padding to zero.
     */
    public void showError() {

        if (isContentReady() && syncLoadListener != null) {
            syncLoadListener.onLoaded(this);
        }

        postTask(new Runnable() {
            @Override
            public void run() {
                onStop2();
                // Queued after the idle task posted by onStop2, so the problem background stays.
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        posterView.setImageBitmap(null);
                        showPoster();
                        setBackgroundResource(R.drawable.afdpreaderengine_video_problem);
                        setPadding(0, 0, 0, 0);
                    }
                });
            }
        });
    }

    @Override
    public void gotoFullScreen() {
        this.openFullScreen();
    }

    @Override
    public void handleEvent(LayoutElementListener e) {
        // VideoElementListener events receive this element itself; all other listeners go to the
        // base handling.
        if (e instanceof VideoElementListener) {
            ((VideoElementListener) e).onEvent(this);
        } else {
            super.handleEvent(e);
        }
    }


    @Override
    protected long getLoadTime() {
        return -1;
    }

    @Override
    public boolean isMediaRecording() {
        // not relevant for video
        return false;
    }

    @Override
    public int getMediaSignalValue() {
        // not relevant for video
        return 0;
    }

    /**
     * Sends PLAY at once when the player is prepared; otherwise it sets isRunning so that
     * onPrepared sends the statement after setting volume.
     */
    @Override
    protected void initialize() {
        super.initialize();
        if (!this.prepared) {
            isRunning = true;
        } else {
            this.sendPlayEvent();
        }
    }

    private void sendPlayEvent() {
        this.sendStatement(AbstractMediaLayoutElement.TinCanVerb.PLAY, MediaType.VIDEO, this.videoView.getCurrentPosition(), volume);
    }

    @Override
    protected void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        this.sendStatement(AbstractMediaLayoutElement.TinCanVerb.COMPLETE, MediaType.VIDEO, volume, volume);
    }

    @Override
    protected void clearAnimationState() {
        // Every call also records a PAUSE statement at the view's current position.
        super.clearAnimationState();
        this.sendStatement(AbstractMediaLayoutElement.TinCanVerb.PAUSE, MediaType.VIDEO, this.videoView.getCurrentPosition(), volume);
    }

    /**
     * Wraps the task so it removes itself from pendingTasks after running. The wrapper, not the
     * task, is what gets posted and tracked, so cancelPendingTasks removes exactly what the
     * handler holds.
     */
    private void postDelayedTask(@NonNull final Runnable task, long delay) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                task.run();
                pendingTasks.remove(this);
            }
        };
        pendingTasks.add(wrapper);
        handler.postDelayed(wrapper, delay);
    }

    private void postTask(@NonNull final Runnable task) {
        postDelayedTask(task, 0L);
    }

    /**
     * Removes each tracked wrapper both from the handler and, through the iterator, from the list.
     */
    private void cancelPendingTasks() {
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            final Runnable task = iterator.next();
            handler.removeCallbacks(task);
            iterator.remove();
        }
    }


    @Override
    public float getProgress() {
        if (mediaPlayer == null) {
            return 0;
        }
        // One is added to both position and duration, so a duration of 0 does not divide by zero.
        // For example, 4999 of 9999 ms gives 5000 / 10000 = 0.5, and a player at 0 of 0 gives 1.0.
        float actual = mediaPlayer.getCurrentPosition() + 1.0f;
        float max = mediaPlayer.getDuration() + 1.0f;
        return actual / max;
    }
}
