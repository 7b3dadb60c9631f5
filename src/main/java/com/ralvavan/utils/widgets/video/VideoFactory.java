package com.ralvavan.utils.widgets.video;

import android.content.Context;

/**
 * Makes the video views of the reader.
 */
public class VideoFactory {

    /**
     * @return a video view over Android's VideoView
     */
    public static InterfaceVideo getAndroidVideoView(Context context) {
        return new VideoViewImpl(context);
    }
}
