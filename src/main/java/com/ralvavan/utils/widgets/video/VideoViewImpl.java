/*
 * Adapts Android's VideoView to InterfaceVideo: VideoView does all the playback, and only the URI
 * it was given is kept so getUri can return it.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

/**
 * InterfaceVideo over Android's VideoView.
 */
public class VideoViewImpl extends VideoView implements InterfaceVideo {

    private Uri uri;

    public VideoViewImpl(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoPath(String path) {
        // The parsed path is what getUri returns; VideoView itself still gets the path string.
        this.uri = Uri.parse(path);
        super.setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        super.setVideoURI(uri);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void changeSeekState(boolean seeking) {
        // VideoView shows its own state while seeking: nothing to change
    }
}
