package com.ralvavan.dp.reader.widget.pager.transition;

import android.view.View;

/**
 * Draws a page turn: the pager gives each page view its position relative to the screen (0 shown,
 * -1 one screen before, 1 one screen after) while it scrolls, and the transformer moves, fades or
 * turns the view for that position.
 */
public abstract class PageTransformer {

    private boolean autoPlay;

    /**
     * Sets whether the turn plays by itself once started, instead of following the finger.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Places the page view for its position.
     *
     * @param page     the page view
     * @param position its position relative to the screen, from -1 to 1 while it shows
     */
    public abstract void transformPage(View page, float position);
}
