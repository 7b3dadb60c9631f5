/*
 * Pan-and-zoom image view that takes input only through the touch-event-well interface. Its own
 * onTouchEvent consumes nothing and hitTest claims every point. onGestureAt decides whether to
 * accept a scroll by probing applyLimitX or applyLimitY with a step of -1 or 1, accepting when a
 * nonzero value comes back. The actual movement happens later in onHorizontalScroll and
 * onVerticalScroll, while onScale and onFling drive zoom and the fling animation. Scroll and scale
 * gestures are consumed at their end, and cancels always are.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.PanZoomImageView;

/**
 * Event Well for Pannable Image elements
 */
public class PanZoomImageViewEventWell extends PanZoomImageView implements ITouchEventWell
{
    /**
     * C'tor
     */
    public PanZoomImageViewEventWell(Context context)
    {
        super(context);
    }

    // Touches are dispatched through the event well, not the view
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches reaching the view directly are left unconsumed and skip PanZoomImageView's own
        // handling.
        return false;
    }

    @Override
    public boolean hitTest(final Constants.Point2 point)
    {
        return true;
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point)
    {
        boolean gestureHandled = false;

        if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal)
        {
            // Left probes with -1 and any other direction with +1; a zero result means the image
            // cannot move that way, so the scroll is left to others.
            float lastTranslation = applyLimitX(direction == ITouchEventWell.Direction.Left
                    ? -1 : 1);

            if (lastTranslation != 0)
                gestureHandled = true;
        }

        if (gestureType == ITouchEventWell.GestureType.ScrollVertical)
        {
            // Top probes with -1 and any other direction with +1, mirroring the horizontal case.
            float lastTranslation = applyLimitY(direction == ITouchEventWell.Direction.Top
                    ? -1 : 1);

            if (lastTranslation != 0)
                gestureHandled = true;
        }

        if (gestureType == ITouchEventWell.GestureType.Scale)
            gestureHandled = true;

        // A new touch stops any running fling so the image halts under the finger.
        if (gestureType == ITouchEventWell.GestureType.OnDown)
        {
            stopAnimationFling();
            gestureHandled = true;
        }

        return gestureHandled;
    }

    @Override
    public boolean onGestureEnd(final ITouchEventWell.GestureType type, final ITouchEventWell.Direction direction)
    {
        return ((type == ITouchEventWell.GestureType.ScrollHorizontal)
                || (type == ITouchEventWell.GestureType.ScrollVertical)
                || (type == ITouchEventWell.GestureType.Scale));
    }

    @Override
    public ITouchEventWell.DispatchResult onScale(final float scaleFactor, final float x, float y)
    {
        setScaleFactor(scaleFactor, x, y);
        return ITouchEventWell.DispatchResult.Handled;
    }

    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
        return true;
    }

    @Override
    public ITouchEventWell.DispatchResult onHorizontalScroll(MotionEvent e2, float distanceX)
    {
        boolean changeMade = false;

        // Gesture scroll distances are previous minus current position, so negating gives the
        // finger's movement. For example, a finger moving 10 px right gives distanceX -10 and the
        // image moves by +10, but only when the limit check returns nonzero.
        float lastTranslation = applyLimitX(-distanceX);
        if (lastTranslation != 0)
        {
            changeMade = true;
            move(-distanceX, 0);
            applyTransform();
        }

        return changeMade ? ITouchEventWell.DispatchResult.Handled
                : ITouchEventWell.DispatchResult.NotHandled;
    }

    @Override
    public ITouchEventWell.DispatchResult onVerticalScroll(MotionEvent e2, float distanceY)
    {
        boolean changeMade = false;

        float lastTranslation = applyLimitY(-distanceY);
        if (lastTranslation != 0)
        {
            changeMade = true;
            move(0, -distanceY);
            applyTransform();
        }
        return changeMade ? ITouchEventWell.DispatchResult.Handled
                : ITouchEventWell.DispatchResult.NotHandled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // invalidate requests a redraw so the fling animation becomes visible.
        startAnimationFling(velocityX, velocityY);
        invalidate();

        return true;
    }
}
