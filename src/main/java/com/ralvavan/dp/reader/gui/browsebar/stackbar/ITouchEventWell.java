package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * A view of the stack bar that takes touches from the {@link TouchEventDispatcher}: the dispatcher
 * sends each touch, the scrolls, the flings and the zoom to the well that accepts them.
 */
public interface ITouchEventWell {

    /**
     * The kinds of touches.
     */
    enum TouchEventType {
        OnDown,
        TouchUp,
        SingleTapUp,
        SingleTapUpConfirmed,
        DoubleTap,
        ScrollHorizontal,
        ScrollVertical,
        Fling,
        Scale
    }

    /**
     * The direction of a touch.
     */
    enum TouchDirection {
        None,
        Left,
        Right,
        Top,
        Bottom
    }

    /**
     * A touch at the point (in screen coordinates).
     *
     * @return whether the well takes it.
     */
    boolean handleTouchAt(TouchEventType type, TouchDirection direction, Constants.Point2 absoluteCoord);

    /**
     * The scroll has ended: the well settles on its nearest page.
     *
     * @return whether it moved.
     */
    boolean snapToNearestPage(TouchEventType type, TouchDirection direction);

    boolean scrollHorizontally(MotionEvent e, float distance);

    boolean scrollVertically(MotionEvent e, float distance);

    boolean onFling(float velocityX, float velocityY);

    boolean onScale(float factor, float focusX, float focusY);
}
