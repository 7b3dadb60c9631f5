/*
 * Handles touch for the pager when navigation is off. The constructor turns off the layout's
 * default touch events, and gestures are reported as not consumed. Scroll calls return true
 * without moving anything, and bounds updates and release do nothing.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class NoneEventWell extends PagerLayoutEventWell {

    public NoneEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);
        pagerLayout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public AVEDocument.NavigationModeType getNavigationMode() {
        return AVEDocument.NavigationModeType.NONE;
    }

    @Override
    public ViewGroup getContainerView() {
        return pagerLayout;
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction, Constants.Point2 point2) {
        return false;
    }

    @Override
    public void updateScrollBounds() {
        // do nothing
    }

    @Override
    public boolean scrollHorizontally(MotionEvent event, int dx) {
        // Returning true matches what ScrollEventWell returns when a drag keeps its first
        // direction, yet the layout stays where it is.
        return true;
    }

    @Override
    public boolean scrollVertically(MotionEvent event, int dy) {
        return true;
    }

    @Override
    public void bounceBack() {
        // do nothing
    }
}
