package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * Default factory: every page gets a LoadingPageOverlay that shows its loading state.
 */
public class LoadingPageOverlayFactory implements ILayoutPagerPageOverlayFactory {
    /**
     * Creates an overlay displaying a Loading state on top of the page.
     * @param context Context used to instantiate viewer.
     * @param model Page related to the layout.
     * @return Actual implementation of a Loading status.
     */
    @Override
    public LayoutPagerPageOverlay createOverlay(Context context, Page model) {
        return new LoadingPageOverlay(context, model);
    }
}
