/*
 * Binds a store video element to the kiosk video cell and forwards playback starts and pauses to a
 * VideoStateListener. bindElement builds the video model for _self targets and hides the cell
 * otherwise; the listener set by setVideoStateListener is notified until the view is detached,
 * which clears it.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.video;

import android.content.Context;

import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.storekit.entity.interfaces.VideoInterface;
import com.ralvavan.storekit.entity.types.LinkTarget;

public class VideoCellView extends com.ralvavan.dp.kioskwidgets.view.cellview.VideoCellView {

    protected VideoStateListener stateListener;
    protected VideoInterface storeElement;

    public VideoCellView(Context context) {
        super(context);
    }

    public void setVideoStateListener(VideoStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void bindElement(VideoInterface element) {
        storeElement = element;
        // Only _self targets play in this cell; a null element or any other target hides it
        // without updating the item.
        if (storeElement != null && LinkTarget._self == element.getTarget()) {
            VideoCellViewModel model = new VideoCellViewModel(

                    ItemInfo.LinkKind.video,

                    null, //s3filepath
                    // Video url
                    element.getUrl(),

                    element.isMuted(),

                    element.getMediaUrls(),

                    element.isAutoPlay(),

                    // Loop
                    element.isLoop(),

                    // Fullscreen
                    element.isFullscreen());

            // Each bind clears an earlier pause by the user and shows the media controller; the
            // item gets no click listener.
            setPausedByUser(false);
            setHasMediaController(true);

            updateItem(new CellViewItem<VideoCellViewModel>(element.getIdentifier(), model, ItemInfo.MediaKind.video, null));
        }else{
            setVisibility(GONE);
        }
    }

    /**
     * Saves the current playback position and state to the video cache entry of this cell.
     */
    public void refreshMediaObject() {
        captureState();
        persistState();
    }

    /**
     * Pauses the video if it is playing.
     */
    public void pause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();

        // Starts are forwarded only while the inherited paused flag is set, so a start with the
        // flag clear notifies nothing.
        if (stateListener != null && paused) {
            stateListener.onPlaybackStarted();
        }
    }

    @Override
    protected void onPlaybackPaused() {
        super.onPlaybackPaused();
        // Every pause is reported as a stop.
        if(stateListener != null) {
            stateListener.onPlaybackStopped();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Flag and listener are changed before super runs, so playback callbacks fired while
        // detaching reach no listener.
        paused = true;

        // reset state listener
        this.stateListener = null;

        super.onDetachedFromWindow();
    }
}
