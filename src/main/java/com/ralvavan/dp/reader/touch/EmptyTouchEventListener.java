/*
 * Implements both touch-listener interfaces with no behaviour: each callback ignores its arguments
 * and each query returns false. The event well is therefore never allowed to scroll forward or
 * backward, and no point is reported as inside. The constructor's annotation requires a non-null
 * gesture listener.
 */
package com.ralvavan.dp.reader.touch;

import android.support.annotation.NonNull;
import android.view.GestureDetector;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener2;
import com.ralvavan.dp.reader.glasspane.PageSequenceState;
import com.ralvavan.dp.reader.model.Constants;

public class EmptyTouchEventListener implements EventWellLayout.TouchListener, LayoutContainerEventWellListener2 {

    private GestureDetector.SimpleOnGestureListener gestureListener;

    public EmptyTouchEventListener(@NonNull GestureDetector.SimpleOnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public void onTouch(ITouchEventWell container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction) {

    }

    @Override
    public void onTouchMove(LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction, Constants.Point2 point) {

    }


    @Override
    public void onTouchDown(LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction) {

    }

    @Override
    public boolean canScrollForward(LayoutContainer container, float xAmount) {
        // False for any container and distance, so forward scrolling is always refused.
        return false;
    }

    @Override
    public boolean canScrollBackward(LayoutContainer container, float xAmount) {
        return false;
    }

    @Override
    public void onTouchReset() {

    }

    @Override
    public boolean isTouchInside(float x, float y) {
        // False for any point, so this listener never claims a touch.
        return false;
    }

    @Override
    public void onGlassPaneUpdated(PageSequenceState state) {

    }
}
