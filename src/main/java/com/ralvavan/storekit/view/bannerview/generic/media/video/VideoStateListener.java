/*
 * Callbacks a video cell uses to report playback starting and stopping.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.video;

public interface VideoStateListener {

    public void onPlaybackStarted();

    public void onPlaybackStopped();
}
