/*
 * Listener with no behaviour: both scroll checks and the touch-inside test always return false,
 * and the touch, reset and glass-pane callbacks do nothing.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.PageSequenceState;
import com.ralvavan.dp.reader.model.Constants;

public class NullNavigationListener implements LayoutContainerEventWellListener2 {

    @Override
    public boolean canScrollForward(LayoutContainer container, float pageMove) {
        // The pageMove amount is ignored, so forward scrolling is refused for any distance.
        return false;
    }

    @Override
    public boolean canScrollBackward(LayoutContainer container, float pageMove) {
        return false;
    }

    @Override
    public void onTouchMove(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 worldCoordinates) {

    }

    @Override
    public void onTouchDown(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {

    }

    @Override
    public void onTouchReset() {
    }

    @Override
    public boolean isTouchInside(float worldX, float worldY) {
        // Every point counts as outside, whatever its world coordinates.
        return false;
    }

    @Override
    public void onGlassPaneUpdated(PageSequenceState pageSequenceState) {

    }
}
