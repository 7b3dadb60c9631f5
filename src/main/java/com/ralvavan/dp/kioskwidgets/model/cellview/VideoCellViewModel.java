package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.ItemInfo;

import java.util.List;

/**
 * View model of a video cell.
 */
public class VideoCellViewModel extends BaseCellViewModel {

    /**
     * Url of the video to play.
     */
    private String url;

    /**
     * If the video has to be automatically played.
     */
    private boolean autoplay;

    /**
     * If the video has to be played in loop mode.
     */
    private boolean looping;

    /**
     * The video mute mode.
     */
    private boolean muted;

    /**
     * Constructor.
     *
     * @param source  Source of the content.
     * @param title   The given title.
     * @param url     Url of the video to play.
     * @param visible The given visibility.
     * @param tags    The given list of tags.
     */
    public VideoCellViewModel(final ItemInfo.LinkKind source, final String title, final String url, final boolean visible, final List<String> tags) {
        // Autoplay, looping and muted all default to false.
        this(source, title, url, visible, tags, false, false, false);
    }

    
    /**
     * visible comes before tags here, unlike the base constructor. The three trailing booleans are
     * autoplay, looping and muted, in that order, and swapping them still compiles.
     */
    public VideoCellViewModel(final ItemInfo.LinkKind source, final String title, final String url, final boolean visible, final List<String> tags, boolean autoplay, boolean looping, boolean muted) {
        super(source, title, tags, visible);
        this.url = url;
        this.autoplay = autoplay;
        this.looping = looping;
        this.muted = muted;
    }

    /**
     * Get the url of the video to play.
     *
     * @return The url of the video to play.
     */
    public String getUrl() {
        return url;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public boolean isLooping() {
        return looping;
    }
}
