package com.ralvavan.dp.reader.engine.navigation;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Stops every running container animation as soon as a touch starts or ends, so user input takes
 * over from animated navigation.
 */
public class AnimationStopTouchListener extends LayoutContainerEventWellListener {


    public AnimationStopTouchListener(LayoutContainer container) {
        super(container);
    }

    @Override
    public boolean onGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 worldCoordinates) {
        // Taps are never consumed here.
        return isTapEvent(gestureType) ? false : super.onGesture(gestureType, direction, worldCoordinates);
    }

    private boolean isTapEvent(ITouchEventWell.GestureType type) {
        return type == ITouchEventWell.GestureType.DoubleTap || type == ITouchEventWell.GestureType.SingleTapUpConfirmed;
    }

    @Override
    public boolean onGestureDirection(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        boolean consumed = super.onGestureDirection(gestureType, direction);
        // Horizontal scrolls with a direction, and any vertical scroll, are handed to the
        // container only after the base class consumed them.
        if (consumed &&
                ((direction != ITouchEventWell.Direction.None && gestureType == ITouchEventWell.GestureType.ScrollHorizontal) || gestureType == ITouchEventWell.GestureType.ScrollVertical)) {
            return layoutContainer.handleDirection(direction);
        }
        return consumed;
    }

    @Override
    public ITouchEventWell.DispatchResult onTouchEnd(MotionEvent motionEvent, float screenDensity) {
        layoutContainer.getAnimationsManager().stopAll();
        return super.onTouchEnd(motionEvent, screenDensity);
    }

    @Override
    public ITouchEventWell.DispatchResult onTouchStart(MotionEvent event, float screenDensity) {
        layoutContainer.getAnimationsManager().stopAll();
        return super.onTouchStart(event, screenDensity);
    }
}
