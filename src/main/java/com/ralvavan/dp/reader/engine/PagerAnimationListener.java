/*
 * Restores article pager interaction once a multi-part animation ends: the listener detaches
 * itself, releases the shared event well layout and, if page selection was switched off, switches
 * it back on and activates and resumes the current page. The start, change and stop callbacks do
 * nothing.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.utils.AnimationMultiple;

/**
 * Simple animation listener for show/hiding pager interactions
 *
 */
public class PagerAnimationListener implements AnimationMultiple.AnimationMultipleListener {

    // Context
    protected Context context;
    // The reader view
    protected ReaderView engine;

    /**
     * Default constructor
     *
     * @param context The context to use
     * @param engine  The reader view
     */
    public PagerAnimationListener(final Context context, final ReaderView engine) {
        this.context = context;
        this.engine  = engine;
    }

    @Override
    public void onAnimationMultipleStarted(final Object object) {

    }

    @Override
    public void onAnimationMultipleChanged(final Object object, final float[] values) {

    }

    @Override
    public void onAnimationMultipleEnded(final Object object) {
        ((LayoutContainerAnimManager)object).setListener(null);
        EventWellLayout.getInstance(context).release();
        // Runs only when selection is off, so a page that is already active is not activated or
        // resumed a second time.
        if (!engine.getPagerArticles().isSelectionEnabled()) {
            engine.getPagerArticles().setSelectionEnabled(true);
            engine.getPagerArticles().activateCurrentPage();
            engine.getPagerArticles().resumeCurrentPage();
        }
    }

    @Override
    public void onAnimationMultipleStopped(final Object object) {

    }

}
