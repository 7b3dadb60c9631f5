package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Page;

/**
 * Overlay clipped on top of renderings.
 * Displays the loading state of its page and updates it when resources are loaded.
 */
@SuppressLint("ViewConstructor")
public class LoadingPageOverlay extends LayoutPagerPageOverlay {
    private PageLoadingView loadingView;

    /**
     * Instantiates a LoadingPageOverlay with a bound model.
     * @param context Context used to create the views.
     * @param model Model to be bound.
     */
    public LoadingPageOverlay(Context context, Page model) {
        super(context, model);
        loadingView = new PageLoadingView(context);
        initView();

        // Binds page to this view so it follows the page's loading state.
        loadingView.bindPage(model);
    }

    private void initView() {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        // The loading view fills the whole overlay.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingView, lp);
    }

    @Override
    public void refresh() {
        // Clears the progress and detaches from the page's status events. setModel can bind a page
        // again afterwards.
        loadingView.resetProgress();
        loadingView.unregisterListeners();
    }

    @Override
    public void setModel(Page model) {
        // Rebinds only the inner loading view; the model field of this overlay is left as it was.
        loadingView.setModel(model);
    }
}
