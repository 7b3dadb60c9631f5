/*
 * Routes touch-well gestures to an AnimatedElement. A confirmed single tap plays one loop and runs
 * the element's Click actions. A scroll along the axis chosen by the description's frame index
 * becomes a synthesized ACTION_DOWN so the image can start tracking, unless the sequence already
 * sits at the end the scroll pushes toward; OnDown does the same when the frame index is not -7.
 * Scroll callbacks forward only along that axis. Flings always reach the element, and scale, end
 * and cancel are never handled.
 */
package com.ralvavan.dp.reader.layoutelements.animated;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * TouchEventWellListener for a AnimatedElement.
 */
public class AnimatedElementEventListener extends LayoutElementEventWellListener<AnimatedElement> {

    public AnimatedElementEventListener(AnimatedElement element) {
        super(element);
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point) {
        // Nothing happens unless the base class accepts the gesture, and a false result is
        // returned as is.
        boolean result = super.onGestureAt(gestureType, direction, point);

        if (result == true) {
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                getLayoutElement().playOneLoop();

                List<AveActionDescription> clickActions = getLayoutElement().getLayoutElementDescription().getActionsByType(
                        AveActionDescription.EventType.Click);
                for (AveActionDescription description : clickActions)
                    getLayoutElement().performAction(description);

                // The tap is claimed only when Click actions exist, though playOneLoop has already
                // run either way.
                result = clickActions.size() > 0;
            } else {
                result = false;
            }

            MotionEvent motionEvent = null;
            // Frame index 0 means a horizontal sequence and 1 a vertical one, as in
            // onHorizontalScroll and onVerticalScroll.
            if ((gestureType == ITouchEventWell.GestureType.ScrollHorizontal && getLayoutElement().getLayoutElementDescription().getFrameIndex() == 0) || (gestureType == ITouchEventWell.GestureType.ScrollVertical && getLayoutElement().getLayoutElementDescription().getFrameIndex() == 1)) {
                if (getLayoutElement().getLayoutElementDescription().getFrameIndex() != -7) {
                    // At the first image a Right scroll, and at the last image a Left scroll, make
                    // no down event, so the result stays false from above; the vertical case does
                    // the same with Bottom and Top.
                    if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal && (!getLayoutElement().isAtFirstImage() || !direction.equals(ITouchEventWell.Direction.Right)) && (!getLayoutElement().isAtLastImage() || !direction.equals(ITouchEventWell.Direction.Left))) {
                        // Down time and event time are both now, at the gesture point, with
                        // pressure and size 1 and no meta state.
                        motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1, 0, 0, 0, 0, 0);
                    } else if (gestureType == ITouchEventWell.GestureType.ScrollVertical && (!getLayoutElement().isAtFirstImage() || !direction.equals(ITouchEventWell.Direction.Bottom)) && (!getLayoutElement().isAtLastImage() || !direction.equals(ITouchEventWell.Direction.Top))) {
                        motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1, 0, 0, 0, 0, 0);
                    }
                }
            } else if (gestureType == ITouchEventWell.GestureType.OnDown && getLayoutElement().getLayoutElementDescription().getFrameIndex() != -7) {
                motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1, 0, 0, 0, 0, 0);
            }
            // A synthesized event's result replaces the earlier one, and the event is recycled
            // right after because MotionEvent.obtain takes it from a shared pool.
            if (motionEvent != null) {
                result = getLayoutElement().onDown(motionEvent);
                motionEvent.recycle();
            }
        }

        return result;
    }

    @Override
    public boolean onGestureEnd(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        return false;
    }

    @Override
    public ITouchEventWell.DispatchResult onHorizontalScroll(MotionEvent motionEvent, float angle) {
        if (getLayoutElement().getLayoutElementDescription().getFrameIndex() == 0) { // horizontal
            // The angle is passed as both scroll distances, and the one event serves as both the
            // down event and the move event.
            if (getLayoutElement().onScroll(motionEvent, motionEvent, angle, angle)) {
                return ITouchEventWell.DispatchResult.Handled;
            } else {
                return ITouchEventWell.DispatchResult.NotHandled;
            }
        } else {
            return ITouchEventWell.DispatchResult.NotHandled;
        }
    }

    @Override
    public ITouchEventWell.DispatchResult onVerticalScroll(MotionEvent motionEvent, float angle) {
        if (getLayoutElement().getLayoutElementDescription().getFrameIndex() == 1) { // vertical
            if (getLayoutElement().onScroll(motionEvent, motionEvent, angle, angle)) {
                return ITouchEventWell.DispatchResult.Handled;
            } else {
                return ITouchEventWell.DispatchResult.NotHandled;
            }
        } else {
            return ITouchEventWell.DispatchResult.NotHandled;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The original events are dropped, so only the velocities reach the element.
        return getLayoutElement().onFling(null, null, velocityX, velocityY);
    }

    @Override
    public ITouchEventWell.DispatchResult onScale(float angle, float focusX, float focusY) {
        return ITouchEventWell.DispatchResult.NotHandled;
    }

    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        return false;
    }
}
