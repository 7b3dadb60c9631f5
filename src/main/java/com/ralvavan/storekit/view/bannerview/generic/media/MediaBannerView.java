/*
 * Adds web and video content to the category banner for media elements. setModel first runs the
 * image and subtitle binding, then updateHtmlView and updateVideoView. HTML elements and videos
 * from a public provider go to a web view created when first needed, while videos from a
 * non-public provider go to a video cell. Playback tracking reaches trackVideoPlay two ways: a
 * touch on a public-provider video, or the video cell's playback-started callback.
 * applyModelHeight sizes resizable videos from the screen width and the style's proportions.
 */
package com.ralvavan.storekit.view.bannerview.generic.media;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.entity.interfaces.ElementInterface;
import com.ralvavan.storekit.entity.interfaces.ExtendedMediaInterface;
import com.ralvavan.storekit.entity.interfaces.VideoInterface;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.view.bannerview.generic.CategoryBannerView;
import com.ralvavan.storekit.view.bannerview.generic.media.htmlweb.WebCellViewBanner;
import com.ralvavan.storekit.view.bannerview.generic.media.video.VideoCellView;
import com.ralvavan.storekit.view.bannerview.generic.media.video.VideoStateListener;

public class MediaBannerView<T extends ElementInterface> extends CategoryBannerView<T> {
    protected WebCellViewBanner webView;
    protected VideoCellView videoView;

    /**
     * Ensures a public-provider video is tracked only on its first touch; onDetachedFromWindow
     * resets it.
     */
    private boolean videoStarted = false;

    public MediaBannerView(Context context) {
        super(context);
    }

    public void updateHtmlView(ElementInterface model) {
        // The two update methods use opposite provider tests for VIDEO, so a video goes either to
        // the web view or to the video cell, never both.
        if (model.getType() == ElementType.HTML_WEB
                || (model.getType() == ElementType.VIDEO && ((VideoInterface) model).isProviderPublic())) {
            if (webView == null) {
                webView = new WebCellViewBanner(getContext());
                webView.setVisibility(GONE);
                addView(webView);
            }
            // When the listener reports accepted, the web view hides and the images load again;
            // otherwise the web view replaces both images.
            webView.bindElement((ExtendedMediaInterface) model, new WebCellViewBanner.BannerStateListener() {
                @Override
                public void onStateChanged(boolean accepted) {
                    if (accepted) {
                        webView.setVisibility(GONE);
                        loadImages();
                    } else {
                        webView.setVisibility(VISIBLE);
                        imageView.setVisibility(INVISIBLE);
                        backgroundView.setVisibility(INVISIBLE);
                    }
                }
            });
        } else {
            if (webView != null) {
                webView.setVisibility(GONE);
            }
        }
    }


    public void updateVideoView(ElementInterface model){
        if (model.getType() == ElementType.VIDEO
                && !((VideoInterface) model).isProviderPublic()) {
            if (videoView == null) {
                videoView = new VideoCellView(getContext());
                addView(videoView);
            }

            // The listener is replaced on each bind so that playback events track whatever element
            // this view currently holds.
            videoView.setVideoStateListener(createVideoStateListener());
            videoView.setVisibility(VISIBLE);

            if(((VideoInterface) model).isAutoPlay()) {
                setVideoViewVisible(true);
            }
            videoView.bindElement((VideoInterface) model);
        } else {
            if (videoView != null) {
                // Elements that are not videos clear the video cell's element before it is hidden.
                videoView.bindElement(null);
                videoView.setVisibility(GONE);
            }
        }
    }


    private VideoStateListener createVideoStateListener() {
        return new VideoStateListener() {
            @Override
            public void onPlaybackStarted() {
                trackVideoPlay(model);
            }

            @Override
            public void onPlaybackStopped() {

            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is inspected, and the superclass result is returned unchanged, so
            // touch interception behaves as before.
            onVideoTouched(model);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setModel(T model) {
        super.setModel(model);
        updateHtmlView(model);
        updateVideoView(model);
    }

    @Override
    public void onProgress(int offsetMax, int portionBuffer, int offsetCurrent) {
        // After the focus point is updated, a video cell that has children refreshes its media
        // object and pauses; an empty one rebinds its current item.
        super.onProgress(offsetMax, portionBuffer, offsetCurrent);
        //If the video view has at least one child, the media object is refreshed
        //Otherwise the cell view item is rebound
        if (videoView != null) {
            if(videoView.getChildCount() > 0) {
                videoView.refreshMediaObject();
                videoView.pause();
            } else {
                videoView.updateItem(videoView.getCellViewItem());
            }
        }
    }

    public void setVideoViewVisible(boolean visible) {
        if(videoView != null) {
            videoView.setViewVisible(visible);
        }
    }

    public void pauseVideo() {
        if(videoView != null) {
            videoView.pause();
        }
    }

    public void setVideoControlsEnabled(boolean enable) {
        if (videoView != null) {
            videoView.setEnableVideoControls(enable);
        }
    }

    protected void onVideoTouched(ElementInterface model) {
        if (model == null) {
            return;
        }

        // Only public-provider videos are tracked here; non-public ones are tracked by the video
        // cell's listener.
        if (model != null && model.getType() == ElementType.VIDEO && ((VideoInterface) model)
                .isProviderPublic() && !videoStarted) {
            videoStarted = true;
            trackVideoPlay(model);
        }
    }

    /**
     * Records a label event with an empty title, the model's URL as subtitle, its identifier as
     * caption and status code 8; other element types record nothing.
     */
    public void trackVideoPlay(ElementInterface model) {
        if (model.getType() == ElementType.VIDEO) {
            StoreElementBuilder builder = StoreKitApplication.getInstance()
                    .getStoreKitControllerFactory().getStoreElementBuilder();
            builder.apply(builder.labels()
                    .withTitle("")
                    .withSubtitle(model.getUrl())
                    .withCaption(model.getIdentifier())
                    .withStatusCode(8));
        }
    }


    @Override
    public void applyModelHeight() {
        if (model != null && model instanceof VideoInterface && ((VideoInterface) model).isResizable()) {
            final int width = getContext().getResources().getDisplayMetrics().widthPixels;
            final ViewGroup.LayoutParams p = getLayoutParams() != null ? getLayoutParams() : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Height follows the style's proportions at screen width; width 1080 with a 16 × 9
            // style gives 1080 × 9 / 16 = 607 after integer division, and a zero style width gives
            // height 0.
            p.height = model.getStyle().getWidth() == 0 ? 0 : width * model.getStyle().getHeight() / model.getStyle().getWidth();
            setLayoutParams(p);
        } else {
            super.applyModelHeight();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the view is re-attached, the next touch on a public video is tracked again.
        videoStarted = false;
    }
}
