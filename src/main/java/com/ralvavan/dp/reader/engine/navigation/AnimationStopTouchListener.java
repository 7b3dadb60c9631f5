/*
 * Stops all of the layout container's animations whenever a touch starts or lifts, then passes
 * gestures to the base listener, except double taps and confirmed single taps. When a gesture ends
 * and the base listener consumed it, a horizontal scroll with a direction or any vertical scroll
 * counts as consumed only if the container can still scroll in that direction.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

public class AnimationStopTouchListener extends LayoutContainerEventWellListener {


    public AnimationStopTouchListener(LayoutContainer container) {
        super(container);
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 worldCoordinates) {
        // A touch starting (OnDown) or ending (TouchUp) stops the running animations.
        if (gestureType == ITouchEventWell.GestureType.OnDown || gestureType == ITouchEventWell.GestureType.TouchUp) {
            _layoutContainer.getAnimationsManager().stopAllAnimations();
        }
        // Tap gestures never reach the base class and are reported as not consumed.
        return isTapEvent(gestureType) ? false : super.onGestureAt(gestureType, direction, worldCoordinates);
    }

    private boolean isTapEvent(ITouchEventWell.GestureType type) {
        return type == ITouchEventWell.GestureType.DoubleTap || type == ITouchEventWell.GestureType.SingleTapUpConfirmed;
    }

    @Override
    public boolean onGestureEnd(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        boolean consumed = super.onGestureEnd(gestureType, direction);
        if (consumed &&
                ((direction != ITouchEventWell.Direction.None && gestureType == ITouchEventWell.GestureType.ScrollHorizontal) || gestureType == ITouchEventWell.GestureType.ScrollVertical)) {
            // A consumed scroll that has hit the container's limit is reported as not consumed.
            return _layoutContainer.canScroll(direction);
        }
        return consumed;
    }
}
