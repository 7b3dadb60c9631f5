package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants.Point2;

public interface ITouchEventWell {

    /*
     * Gesture Types
     * These correspond to the standard android gestures
     */
    public static enum GestureType {

        Scale,

        ScrollHorizontal,

        ScrollVertical,

        Fling,

        /**
         * Sent before a double tap is ruled out; SingleTapUpConfirmed comes only once it is.
         */
        SingleTapUp,

        SingleTapUpConfirmed,

        TouchUp,

        DoubleTap,

        OnDown,

        LongPress

    }

    public static enum Direction {

        Left,

        Right,

        Bottom,

        Top,

        Front,    // Away from Screen

        Back,    // Into Screen

        None    // no specific direction

    }

    /**
     * Result of dispatching a gesture to an event well
     */
    public static enum DispatchResult {
        Handled,
        /**
         * EventWellLayout's onScale reports the pinch unhandled for this result.
         */
        NotHandled,
        /**
         * EventWellLayout treats this as the well giving up the current gesture. It looks for
         * another well on the next scroll event, or immediately for a pinch.
         */
        DispatchNotHandled
    }

    /**
     * Tests if a point falls inside the bounding rect of the event well
     *
     * @param point
     * @return
     */
    public boolean hitTest(Point2 point);

    /**
     * Handle a pointer event at a specified point
     *
     * @param gestureType
     * @param point
     * @param direction
     * @return
     */
    public boolean onGestureAt(GestureType gestureType, Direction direction, Point2 point);

    /**
     * Touch event when the gesture has completed, such as the end of a zoom or a scroll
     *
     * @param gestureType
     * @param direction
     * @return
     */
    public boolean onGestureEnd(GestureType gestureType, Direction direction);

    /**
     * The gesture is canceled, reset any gesture state
     *
     * @param gestureType
     * @param direction
     * @return
     */
    public boolean onGestureCancel(GestureType gestureType, Direction direction);

    public DispatchResult onScale(float scaleFactor, float x, float y);

    /**
     * xDelta is GestureDetector's previous minus current x, so it is positive when the finger
     * moves left.
     */
    public DispatchResult onHorizontalScroll(MotionEvent motionEvent2, float xDelta);

    public DispatchResult onVerticalScroll(MotionEvent motionEvent2, float yDelta);

    /**
     * EventWellLayout ignores the returned value.
     */
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float xDelta, float yDelta);

}
