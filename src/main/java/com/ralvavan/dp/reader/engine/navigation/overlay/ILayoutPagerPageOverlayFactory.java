package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * Creates the view laid on top of a page's rendering; each call yields a new overlay.
 */
public interface ILayoutPagerPageOverlayFactory {
    /**
     * Creates the overlay display on a page
     * @param context Context used to instantiate viewer.
     * @param model Page related to the layout.
     * @return Model-bound overlay ready to display.
     */
    LayoutPagerPageOverlay createOverlay(Context context, Page model);
}
