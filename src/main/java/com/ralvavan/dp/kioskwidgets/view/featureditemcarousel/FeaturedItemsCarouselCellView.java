/*
 * A frame cell that shows one FeaturedItem in a pager carousel: an async image above a
 * placeholder, plus a black video overlay that is added only for video items. bindFeaturedItem,
 * also reached through updateModel, loads the item's title as an image URL with a filename-based
 * cache key and registers the cell as the item's ItemType while attached. If the URL needs a size
 * before the cell has been measured, binding marks the size as pending and onMeasure rebinds once.
 * Clicks go out to every registered carousel listener. When a video view exists, onPrepared
 * removes the spinner, fades the overlay in, hides the image and starts playback.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.viewpager.PagerItemListener;

import es.rba.historianationalgeographic.android.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class FeaturedItemsCarouselCellView extends FrameLayout
        implements MediaPlayer.OnPreparedListener, View.OnClickListener, FeaturedItem.ItemType, PagerItemListener {

    protected FeaturedItem featuredItem;

    protected FeaturedItemsCarouselVideoListener videoListener;
    /**
     * A copy-on-write list lets onClick iterate over a snapshot while setCarouselListener replaces
     * the contents.
     */
    protected CopyOnWriteArrayList<FeaturedItemsCarouselListener> listeners;

    protected AsyncImageView image;
    protected LinearLayout videoOverlay;
    protected LinearLayout loadingContainer;
    protected InterfaceVideo videoView;

    /**
     * Set by buildImageUrl when a sized URL is needed but no size is known; onMeasure clears it
     * and rebinds.
     */
    private boolean sizePending = false;
    /**
     * Starts at 0x0, so a bind before the first measure cannot request a sized image.
     */
    protected Point imageSize = new Point(0, 0);
    /**
     * Kept so bindFeaturedItem can apply it again on every rebind.
     */
    protected Drawable defaultImageDrawable = null;

    protected ImageView placeholderView;

    public FeaturedItemsCarouselCellView(Context context) {
        super(context);
        listeners = new CopyOnWriteArrayList<>();
        setupViews();
    }

    @Override
    public void updateModel(Object o) {
        // A non-FeaturedItem argument throws ClassCastException; null unbinds the current item.
        bindFeaturedItem((FeaturedItem) o);
    }

    public void setDefaultImageResource(Drawable drawable) {
        this.defaultImageDrawable = drawable;
        image.setDefaultImageDrawable(this.defaultImageDrawable);
    }

    protected void setupViews() {

        // init placeholder image
        placeholderView = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        placeholderView.setLayoutParams(params);

        image = new AsyncImageView(getContext());

        // Both the placeholder and the image fill the cell; the placeholder gets no drawable here.
        image.setEnableFitBottom(false);

        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(imgParams);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The image forwards clicks to onClick for every item, including custom-link ones.
        image.setOnClickListener(this);

        videoOverlay = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoOverlay.setLayoutParams(layoutParams);
        videoOverlay.setGravity(Gravity.CENTER);
        videoOverlay.setBackgroundColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The overlay starts fully transparent; onPrepared fades it in.
            videoOverlay.setAlpha(0);
        }

        loadingContainer = new LinearLayout(getContext());
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingContainer.setLayoutParams(layoutParams);
        loadingContainer.setGravity(Gravity.CENTER);

        LinearLayout layout = new LinearLayout(getContext());
        // A 60dp square box holds the spinner, drawn at 85% opacity on API 11 and later.
        layout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(60), DensityUtils
                .dpToPx(60)));
        layout.setGravity(Gravity.CENTER);

        layout.setBackgroundResource(R.drawable.afdpkw_spinner_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layout.setAlpha(0.85f);
        }

        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(spinner);
        // The spinner container is built here but not added to the cell; onPrepared removes it
        // only if it has a parent.
        loadingContainer.addView(layout);

        // order is important, first the placeholder
        addView(placeholderView);
        // Children are stacked in add order, so the image covers the placeholder and an overlay
        // added later covers both.
        addView(image);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unlinks the item from this cell while it is off screen; onAttachedToWindow links it
        // again.
        if (null != featuredItem)
            featuredItem.setItemType(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != featuredItem)
            featuredItem.setItemType(this);
    }

    public void setCarouselListener(List<FeaturedItemsCarouselListener> listeners) {
        // The old listeners are cleared first, then the given ones are copied in, so later changes
        // to the caller's list are not seen; a null list throws after the clear.
        this.listeners.clear();
        this.listeners.addAll(listeners);
    }

    public void setVideoListener(FeaturedItemsCarouselVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public FeaturedItem getFeaturedItem() {
        return featuredItem;
    }

    private void notifyVideoListener() {
        // Listeners are told about a new video source only if a video listener is set.
        if (videoListener != null)
            videoListener.onVideoSet(this, videoView);
    }

    private void setVideoPath(String path) {
        videoView.setVideoPath(path);
        videoView.getView().requestFocus();
        notifyVideoListener();

    }

    private void setVideoURL(String url) {
        Uri uri = Uri.parse(url);
        videoView.setVideoURI(uri);
        videoView.getView().requestFocus();
        notifyVideoListener();
    }

    public void bindFeaturedItem(FeaturedItem item) {

        // on rebind of item, detach the previous item
        if (null != featuredItem)
            featuredItem.setItemType(null);

        this.featuredItem = item;

        // Visibility and alpha are restored because onPrepared may have faded the image to 0 for
        // an earlier video item.
        image.setVisibility(VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            image.setAlpha(1);

        if (null != defaultImageDrawable) {
            image.setDefaultImageDrawable(defaultImageDrawable);
        }

        // Removes an overlay left from an earlier video item when there is no video view.
        if (videoView == null && videoOverlay != null && videoOverlay.getParent() != null) {
            removeView(videoOverlay);
        }

        // A null item stops here, after the reset, with no new image URL and no ItemType link.
        if (this.featuredItem == null)
            return;

        if (!TextUtils.isEmpty(this.featuredItem.getTitle())) {

            // The title field holds the image URL.
            String imgUrl = buildImageUrl(this.featuredItem.getTitle(), imageSize);

            String[] split = imgUrl.split("/");

            // cache key only cares about the filename
            String cacheKey = split[split.length - 1];
            image.setUrl(imgUrl, cacheKey);
        }

        // Links the item back to this cell; the attach and detach handlers keep this link in step
        // with window attachment.
        featuredItem.setItemType(this);

        // This clears only the cell's own listener; the image's click listener set in setupViews
        // stays.
        if (featuredItem.getLink() == FeaturedItem.ItemLinkType.custom) {
            // custom items get no click listener on the cell
            setOnClickListener(null);
        }

        // add videoOverlay for videos
        if ((featuredItem.getVideoType() == FeaturedItem.ItemVideoType.video) && (featuredItem.getUrl() != null)) {

            // Add the overlay only when it is needed
            if (videoOverlay.getParent() == null && (videoView == null)) {
                // Overlay starts transparent; it fades in once the video is prepared
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    videoOverlay.setAlpha(0);
                }
                addView(videoOverlay);
            }
            // Set clickable view
            image.setOnClickListener(this);
            videoOverlay.setOnClickListener(this);
        }
    }

    /**
     * URLs containing "kyashu" get format and size parameters; for example, a size of 300x200
     * appends "&format=png&width=300&height=200". Other URLs come back unchanged.
     */
    private String buildImageUrl(String baseUrl, Point size) {
        StringBuilder builder = new StringBuilder("");
        builder.append(baseUrl);
        // compute image size to request
        if (baseUrl.contains("kyashu")) {
            builder.append("&format=png");
            if (size.x > 0 && size.y > 0) {
                builder.append("&width=");
                builder.append(size.x);
                builder.append("&height=");
                builder.append(size.y);
            } else {
                // wait till we know the right size
                sizePending = true;
            }
        }
        return builder.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the sizes from the measure specs, not the measured dimensions. A zero dimension
        // makes the rebind set sizePending again, so later measure passes rebind until both sizes
        // are positive.
        int imgWidth = MeasureSpec.getSize(widthMeasureSpec);
        int imgHeight = MeasureSpec.getSize(heightMeasureSpec);
        imageSize = new Point(imgWidth, imgHeight);

        if (sizePending) {
            sizePending = false;
            // sizePending is cleared before rebinding, so a rebind that gets a valid size does not
            // loop.
            bindFeaturedItem(featuredItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a bound item, clicks are ignored.
        if (featuredItem == null)
            return;

        for (FeaturedItemsCarouselListener listener : listeners) {
            // Every listener gets this cell and its item, with false for bUseInnerVideo.
            listener.onItemClick(this, featuredItem, false);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Nothing happens, not even playback, unless a video view exists.
        if (videoView != null) {
            // remove the spinner
            if (loadingContainer.getParent() != null)
                removeView(loadingContainer);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // animate overlay opacity
                videoOverlay.setAlpha(0);
                // The overlay fades in over 500 ms and then fully hides the image underneath.
                videoOverlay.animate().alpha(1).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // hide image completely
                        image.setAlpha(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                        // hide image completely
                        image.setAlpha(0);

                        // return overlay to full opacity
                        videoOverlay.setAlpha(1);
                    }
                });
            }

            // Playback starts at once on every API level; before API 11 there is no fade.
            videoView.start();
        }
    }
}
