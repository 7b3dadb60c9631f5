package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.view.View;

import com.ralvavan.dp.connection.model.FeaturedItem;

/**
 * FeaturedItemsCarouselCellView always passes false as the third argument.
 */
public interface FeaturedItemsCarouselListener {

    /**
     * Called when a featured item has been clicked
     * @param view view of the featuredItem
     * @param item featured item
     */
    void onItemClick(View view, FeaturedItem item, boolean bUseInnerVideo);
}
