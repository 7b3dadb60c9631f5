package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import com.ralvavan.utils.widgets.video.InterfaceVideo;

/**
 * Told when a carousel cell has set up its video view, so the owner can play or pause it.
 */
public interface FeaturedItemsCarouselVideoListener {

    void onVideoSet(FeaturedItemsCarouselCellView cellView, InterfaceVideo videoView);
}
