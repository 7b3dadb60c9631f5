/*
 * Plays one video item inside a cell, with a thumbnail overlay, a progress indicator, an error
 * label and an optional MediaController. updateItem either builds a fresh VideoView and sets the
 * item's URL on it, or reattaches a VideoView held in VideoCache under the item's key and seeks to
 * the cached position. On detach, the view, the saved position and the flags are written back to
 * that cache and the player is released. Several flags shared by the listeners track playback:
 * prepared is set by the prepared callback, visible is set by the host, and pausedByUser and
 * wasPlaying decide whether resumeIfNeeded and setViewVisible start playback. Touches go through a
 * GestureDetector, and a single tap attaches and shows the controller.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.kioskwidgets.cache.VideoCache;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BoundedDraweeView;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.utils.Internet;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import es.rba.historianationalgeographic.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoCellView extends CellView<VideoCellViewModel> implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    protected CellViewItem<VideoCellViewModel> item;

    protected VideoView videoView;
    protected BoundedDraweeView thumbnailView;

    protected TextView errorView;

    /**
     * Negative until the prepared callback stores the real size; the measure override resizes only
     * when both dimensions are positive.
     */
    int videoWidth = -100;
    int videoHeight;
    protected boolean wasPlaying;
    protected boolean paused = true;
    protected boolean visible = false;
    protected boolean prepared = false;
    /**
     * Starts true, so autoplay alone does not start playback until start() clears it or the host
     * calls setPausedByUser(false).
     */
    protected boolean pausedByUser = true;
    /**
     * A value of -1 means nothing has been captured. captureState stores only positions past 500
     * ms, and setViewVisible seeks only to values above 500.
     */
    private int savedPosition = -1;
    protected boolean hasMediaController = false;

    protected GestureDetector gestureDetector;

    protected MediaController mediaController;
    private boolean videoControlsEnabled = true;
    /**
     * Set when a single tap attaches the controller and cleared by start(), so the first tap after
     * playback begins attaches it again.
     */
    private AtomicBoolean controllerShown = new AtomicBoolean(false);

    protected Drawable placeholder;

    public CellViewItem<VideoCellViewModel> getCellViewItem() {
        return item;
    }

    public void setVisible(boolean isVisibleToUser) {
        visible = isVisibleToUser;
    }

    public void setPausedByUser(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    public void setHasMediaController(boolean hasMediaController) {
        this.hasMediaController = hasMediaController;
    }

    public VideoCellView(Context context, Drawable placeholder) {
        super(context);
        this.placeholder = placeholder;
        initialize();
    }

    public VideoCellView(Context context) {
        this(context, null);
    }

    protected void initialize() {

        gestureDetector = new GestureDetector(getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);
        setBackgroundColor(Color.BLACK);
        // The thumbnail is added before the error label, so RelativeLayout draws the label above
        // it; the VideoView is later inserted at index 0, beneath both.
        setupThumbnail();
        StoreKitUtils.toggleProgressBar(this, true);
        setupErrorView();
    }

    /**
     * Requires a non-null item because attachVideoView reads it; updateItem calls this only after
     * that check.
     */
    protected void setupVideoView() {
        createVideoView();
        layoutVideoView();
        attachVideoView();
    }

    protected void createVideoView() {
        // Fits the video's aspect ratio inside the measured box and routes start and pause to the
        // owning cell.
        videoView = new VideoView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Wait all measure stack to be complete.
                if (getMeasuredHeight() >= 0 && getMeasuredWidth() >= 0 && videoWidth > 0 && videoHeight > 0 && getLayoutParams().width != videoWidth && getLayoutParams().height != videoHeight) {
                    // Compares height-to-width ratios. For example, a 1920x1080 video (0.5625) in
                    // a 1000x1000 box (1.0) takes the second branch, giving width 1000 and height
                    // 1080*1000/1920 = 562. A video relatively taller than the box is instead
                    // fitted to the measured height.
                    if (((float) videoHeight / videoWidth) >= ((float) getMeasuredHeight() / getMeasuredWidth())) {
                        getLayoutParams().width = videoWidth * getMeasuredHeight() / videoHeight;
                        getLayoutParams().height = getMeasuredHeight();
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    } else if (((float) videoHeight / videoWidth) < ((float) getMeasuredHeight() / getMeasuredWidth())) {
                        getLayoutParams().width = getMeasuredWidth();
                        getLayoutParams().height = videoHeight * getMeasuredWidth() / videoWidth;
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }

            @Override
            public void start() {
                // Removing the controller before starting keeps it off during playback, and the
                // cleared controllerShown lets the next single tap reattach it.
                VideoCellView cell = owner();
                if (cell.hasMediaController) {
                    cell.controllerShown.set(false);
                    setMediaController(null);
                }
                super.start();
                cell.pausedByUser = false;
                cell.onPlaybackStarted();
            }

            @Override
            public void pause() {
                super.pause();
                VideoCellView cell = owner();
                cell.pausedByUser = true;
                cell.onPlaybackPaused();
            }

            // The owner is resolved from the current parent because a cached VideoView can be
            // reattached to a different cell than the one that created it.
            private VideoCellView owner() {
                return getParent() instanceof VideoCellView ? (VideoCellView) getParent() : VideoCellView.this;
            }
        };
        // Registers the new view in VideoCache under the item's key right away, with the current
        // saved position and flags.
        persistState();
    }

    protected void onPlaybackStarted() {
    }

    protected void onPlaybackPaused() {
        paused = true;
    }

    protected void layoutVideoView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        videoView.setLayoutParams(params);
    }

    /**
     * Any previous parent is detached first, because a view can have only one parent. The pause
     * runs while the old parent is still attached, so that parent's flags are updated rather than
     * this cell's. Index 0 keeps the video below the thumbnail and the error label.
     */
    protected void attachVideoView() {
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            videoView.pause();
            parent.removeView(videoView);
        }
        addView(videoView, 0);

        // A controller is built only when the item is visible and hasMediaController is set.
        if (item.getItem().isVisible() && hasMediaController) {
            mediaController = new MediaController(getContext()) {

                @Override
                public void show(int timeout) {
                    // MediaController treats show(0) as "show until hidden", so that call becomes
                    // a hide. Other show calls are ignored while video controls are disabled.
                    if (timeout == 0) {
                        super.hide();
                    } else if (videoControlsEnabled) {
                        super.show(timeout);
                    }
                }
            };

            videoView.setMediaController(mediaController);
            mediaController.setAnchorView(videoView);
        }
        // Listeners are installed on every attach, so a VideoView taken from the cache reports to
        // this cell.
        setupListeners();

    }

    private void setupThumbnail() {
        thumbnailView = new BoundedDraweeView(getContext());
        thumbnailView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (placeholder != null) {
            GenericDraweeHierarchy hierarchy = thumbnailView.getHierarchy();
            hierarchy.setPlaceholderImage(new ScaleTypeDrawable(placeholder, ScalingUtils.ScaleType.CENTER_CROP));
        }
        addView(thumbnailView);
    }

    private void setupErrorView() {

        // Inflated with no parent, so its layout params are built by hand below.
        errorView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.featured_item_pager_error_layout, null, false);
        RelativeLayout.LayoutParams errorViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorViewLayoutParams.addRule(CENTER_IN_PARENT); // relative to parent

        errorView.setLayoutParams(errorViewLayoutParams);
        errorView.setVisibility(GONE);

        addView(errorView);
    }

    private void setupListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping comes from the item for each prepared player, and the video size
                // recorded here drives the measure override.
                mediaPlayer.setLooping(item.getItem().isLooping());
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                onVideoPrepared();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return handlePlaybackError();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackCompleted();
            }
        });
    }

    private void onVideoPrepared() {
        prepared = true;
        StoreKitUtils.toggleProgressBar(VideoCellView.this, false);
        // Once prepared, playback resumes only if resumeIfNeeded's conditions hold.
        onPlaybackReady();
    }

    private void onPlaybackReady() {
        resumeIfNeeded();
    }

    public void captureState() {
        if (videoView != null) {
            // Positions at or below 500 ms are ignored and the earlier values are kept. For
            // example, at 12000 ms while playing, savedPosition becomes 12000 and wasPlaying
            // becomes true.
            if (videoView.getCurrentPosition() > 500) {
                savedPosition = videoView.getCurrentPosition();
                wasPlaying = videoView.isPlaying();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Capturing state when the window stops being visible keeps the position for persistState
        // on detach.
        if (visibility != VISIBLE) {
            captureState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // State is persisted before release so the cache keeps the view and its position.
        // releasePlayer then removes all children, which updateItem restores the next time the
        // cell is bound.
        persistState();
        releasePlayer();
        super.onDetachedFromWindow();
    }

    protected void persistState() {
        if (item != null) {
            VideoCache.getInstance().putVideo(item.getKey(), videoView, savedPosition, wasPlaying, pausedByUser);
        }
    }

    protected void releasePlayer() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
        }
        removeAllViews();
    }

    protected boolean hasThumbnailUrls() {
        // True only for a non-null item with at least one tag; the first tag is used as the
        // thumbnail key.
        return item != null && item.getItem().getTags() != null && !item.getItem().getTags().isEmpty();
    }

    /**
     * Update the video cell view with a given item.
     *
     * @param model - the video item to use for updating
     */
    @Override
    public void updateItem(CellViewItem<VideoCellViewModel> model) {
        this.item = model;

        if (item == null) {
            return;
        }

        // A released cell has no children, so the thumbnail, progress indicator and error label
        // are restored in the same order as initialize.
        if (getChildCount() == 0) {
            addView(thumbnailView);
            StoreKitUtils.toggleProgressBar(VideoCellView.this, true);
            addView(errorView);
        }

        // Controller presence follows the item's visible flag and overrides any earlier
        // setHasMediaController call.
        hasMediaController = item.getItem().isVisible();

        if (hasThumbnailUrls()) {
            loadThumbnail();
        } else {
            thumbnailView.setVisibility(GONE);
        }

        VideoCache.VideoEntry entry = VideoCache.getInstance().getEntry(getContext(), item.getKey());
        // With no cached view, a new one is built, given the URI and sent to 500 ms; savedPosition
        // is reset so an old capture does not carry over.
        if (entry == null) {
            savedPosition = -1;
            setupVideoView();
            loadVideo();
            videoView.seekTo(500);
        } else {
            // With a cached view, the progress indicator is hidden at once, the view is reattached
            // and visible is forced to true before seeking.
            StoreKitUtils.toggleProgressBar(VideoCellView.this, false);
            savedPosition = -1;
            videoView = entry.getVideoView();
            attachVideoView();

            if (mediaController != null) {
                mediaController.hide();
            }

            this.visible = true;
            videoView.seekTo(entry.getPosition());
            // The cached looping flag becomes wasPlaying and the cached playing flag becomes
            // pausedByUser; if either is true, the video is shown instead of the thumbnail.
            wasPlaying = entry.isLooping();
            pausedByUser = entry.isPlaying();

            if (wasPlaying || pausedByUser) {
                thumbnailView.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);
            } else {
                // If neither flag is set and there are no thumbnail tags, both views keep their
                // current visibility.
                if (hasThumbnailUrls()) {
                    thumbnailView.setVisibility(VISIBLE);
                    videoView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Load thumbnail using {@link VideoCellView#thumbnailView}.
     */
    protected void loadThumbnail() {
        // Only the first tag is requested, at the display's pixel width with height -1, so callers
        // check hasThumbnailUrls first.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        ImageUrlCache cache = ImageUrlCache.getInstance(getContext());

        String firstURL = cache.builder()
                .setKey(item.getItem().getTags().get(0))
                .setSize(new Point(displayMetrics.widthPixels, -1))
                .setType(ImageOptions.ScaleType.FILL)
                .load();

        thumbnailView.setImageURI(Uri.parse(firstURL));
        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the tap does nothing. Before preparation it only sets
                // wasPlaying, so resumeIfNeeded starts the video when the prepared callback fires,
                // provided the cell is visible.
                if (Internet.checkInternetConnection(getContext())) {
                    if (!prepared) {
                        StoreKitUtils.toggleProgressBar(VideoCellView.this, true);
                        wasPlaying = true;
                    } else {
                        videoView.start();
                    }
                    videoView.setVisibility(VISIBLE);
                    thumbnailView.setVisibility(GONE);
                }
            }
        });
    }

    protected void onPlaybackCompleted() {
        // Looping items do nothing here. Otherwise the thumbnail returns if tags exist, or else
        // the video rewinds to 500 ms, and wasPlaying is cleared so a later resumeIfNeeded does
        // not restart it.
        if (!item.getItem().isLooping()) {
            if (item.getItem().getTags() != null && !item.getItem().getTags().isEmpty()) {
                thumbnailView.setVisibility(VISIBLE);
                videoView.setVisibility(GONE);
            } else {
                videoView.seekTo(500);
            }
            wasPlaying = false;
        }
    }

    protected void resumeIfNeeded() {
        if (visible && videoView != null) {
            // Starts playback if autoplay is on and the user has not paused, or if the video was
            // playing before. For example, autoplay with pausedByUser true and wasPlaying false
            // leaves the video stopped and only hides the controller.
            if (((item.getItem().isAutoplay() && !pausedByUser) || wasPlaying) && !videoView.isPlaying()) {
                thumbnailView.setVisibility(GONE);
                paused = false;
                videoView.start();
            } else if (mediaController != null) {
                mediaController.hide();
            }
        }
    }

    private boolean handlePlaybackError() {
        // Disables the controller for later taps and shows the thumbnail behind the error label.
        hasMediaController = false;
        thumbnailView.setVisibility(VISIBLE);
        showErrorView();
        return true;
    }

    protected void showErrorView() {
        errorView.setVisibility(VISIBLE);
        StoreKitUtils.toggleProgressBar(VideoCellView.this, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector; onDown returns true, so the rest of each
        // gesture keeps arriving.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Only the first tap after playback starts attaches the controller, because start() clears
        // both the controller and this flag.
        if (!controllerShown.get() && hasMediaController) {
            controllerShown.set(true);
            if (videoView != null) {
                videoView.setMediaController(mediaController);
            }

            // The controller is shown only when a connection is available.
            if (hasMediaController && !mediaController.isShowing() && Internet.checkInternetConnection(getContext())) {
                mediaController.show();
            }
        }
        return false;
    }

    /**
     * Double taps, scrolls and flings are consumed here without any action.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Load the video(s) for the VideoView.
     */
    protected void loadVideo() {
        // Only video-type items get a URI; any other type leaves the new view without one.
        if (item == null || item.getType() != ItemInfo.MediaKind.video) {
            return;
        }

        errorView.setVisibility(GONE);
        String videoURL = item.getItem().getUrl();

        // A null URL or a missing connection goes straight to the error path instead of setting a
        // URI.
        if (videoURL != null && Internet.checkInternetConnection(getContext())) {
            videoView.setVideoURI(Uri.parse(videoURL));
        } else {
            handlePlaybackError();
        }
    }

    public void hideControls() {
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
    }

    public void setViewVisible(boolean visible) {
        this.visible = visible;

        if (videoView != null) {
            if (!visible) {
                // The pause override sets pausedByUser to true, and resetting it to false here
                // marks the pause as not the user's, so becoming visible again restarts the video.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pausedByUser = false;
                }
            } else {
                // Any position below 500 ms is moved to 500 before playback decisions are made.
                if (videoView.getCurrentPosition() < 500) {
                    videoView.seekTo(500);
                }
                // Autoplay takes priority. Otherwise, if the thumbnail is not showing and the user
                // has not paused, playback resumes, from savedPosition if it is above 500.
                // Otherwise, if the video is stopped and tags exist, the thumbnail is reloaded and
                // shown.
                if (item.getItem().isAutoplay() && !pausedByUser) {
                    paused = false;
                    videoView.start();
                } else if (!thumbnailView.isShown() && (!pausedByUser && (!videoView.isPlaying()))) {
                    if (savedPosition > 500) {
                        videoView.seekTo(savedPosition);
                    }
                    paused = false;
                    videoView.start();
                } else if (hasThumbnailUrls() && !videoView.isPlaying()) {
                    loadThumbnail();
                    thumbnailView.setVisibility(VISIBLE);
                }

                // The controller is hidden unless a tap has attached it since playback last
                // started.
                if (mediaController != null) {
                    if (!controllerShown.get()) {
                        mediaController.hide();
                    }
                }
            }
        }
    }

    public void setEnableVideoControls(boolean videoControlsEnabled) {
        this.videoControlsEnabled = videoControlsEnabled;
    }
}
