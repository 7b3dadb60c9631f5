/*
 * Routes touch gestures for an image-collection layout element. A gesture first goes through the
 * base listener, and only gestures it reports as handled can run click actions, open full screen
 * on a double tap or reach the pager. When the element description is shuffled, scroll, fling and
 * scale events and gesture results are delegated to a PagerLayoutEventWell. A horizontal scroll
 * pauses auto-advance until the matching gesture end reschedules it. The pager well must be
 * supplied through the setter before such gestures arrive.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.DispatchResult;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription.EventType;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.List;

public class ImagesCollectionEventWellListener extends LayoutElementEventWellListener<ImagesCollectionLayoutElement>
{
    /**
     * Receives the delegated gestures. It is set after construction and used without a null check
     * in onGestureEnd and on every shuffled path.
     */
    private PagerLayoutEventWell pagerEventWell;

    public ImagesCollectionEventWellListener(final ImagesCollectionLayoutElement layoutElement)
    {
        super(layoutElement);
    }

    public void setPagerEventWell(PagerLayoutEventWell pagerEventWell)
    {
        this.pagerEventWell = pagerEventWell;
    }

    @Override
    public boolean onGestureAt(GestureType gesture, Direction direction, Point2 location)
    {
        // Nothing below runs unless the base listener reports the gesture handled; otherwise the
        // method returns false.
        boolean handled = super.onGestureAt(gesture, direction, location);
        boolean result = false;
        List<AveActionDescription> actionsByType;
        if (handled)
        {
            if (gesture == ITouchEventWell.GestureType.SingleTapUpConfirmed)
            {
                // Element-level click actions run first, then the click actions of the image
                // currently shown.
                actionsByType = this.layoutElement.getLayoutElementDescription().getActionsByType(EventType.Click);
                for (AveActionDescription action : actionsByType)
                {
                    this.layoutElement.performAction(action);
                }

                LEImageDescription iled = this.layoutElement.getCurrentLEImageDescription();
                if (iled != null)
                {
                    List<AveActionDescription> actionsByType2 = iled.getActionsByType(EventType.Click);
                    for (AveActionDescription action : actionsByType2)
                    {
                        this.layoutElement.performAction(action);
                    }
                    // The result is true only when a current image exists and at least one of the
                    // two action lists was non-empty. With no current image it stays false even if
                    // element actions ran.
                    result = actionsByType.size() > 0 || actionsByType2.size() > 0;
                }
            }

            // For shuffled collections the pager's answer replaces any result from the tap branch.
            if (this.layoutElement.getLayoutElementDescription().isShuffled())
            {
                if (gesture == GestureType.ScrollHorizontal)
                {
                    // Pauses auto-advance while the user drags horizontally; onGestureEnd
                    // reschedules it.
                    this.layoutElement.cancelAutoAdvance();
                }

                result = this.pagerEventWell.onGestureAt(gesture, direction, location);
            }

            if (gesture.equals(GestureType.DoubleTap))
            {
                if (this.layoutElement.getLayoutElementDescription().isLooping())
                {
                    this.layoutElement.openFullScreen();
                    result = true;
                }
            }
        }
        return result;
    }


    @Override
    public boolean onGestureEnd(GestureType gesture, Direction direction)
    {
        // Pairs with the cancel in onGestureAt. The pager is told of every gesture end, shuffled
        // or not.
        if (layoutElement.getLayoutElementDescription().isShuffled() && gesture == GestureType.ScrollHorizontal)
        {
            layoutElement.scheduleAutoAdvance();
        }
        return this.pagerEventWell.onGestureEnd(gesture, direction);
    }

    @Override
    public boolean onGestureCancel(GestureType gesture, Direction direction)
    {
        // Cancels are reported as handled without any action, so auto-advance paused by a scroll
        // is not rescheduled here.
        return true;
    }

    @Override
    public DispatchResult onHorizontalScroll(MotionEvent e, float distanceY)
    {
        // Non-shuffled collections return NotHandled, leaving scrolling to other handlers.
        if (this.layoutElement.getLayoutElementDescription().isShuffled())
        {
            return this.pagerEventWell.onHorizontalScroll(e, distanceY);
        }
        else
        {
            return DispatchResult.NotHandled;
        }
    }

    @Override
    public DispatchResult onVerticalScroll(MotionEvent e, float velocityX)
    {
        if (this.layoutElement.getLayoutElementDescription().isShuffled())
        {
            return this.pagerEventWell.onVerticalScroll(e, velocityX);
        }
        else
        {
            return DispatchResult.NotHandled;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (this.layoutElement.getLayoutElementDescription().isShuffled())
        {
            // Only the velocities reach the pager; both motion events are replaced with null.
            return this.pagerEventWell.onFling(null, null, velocityX, velocityY);
        }
        else
        {
            return false;
        }
    }

    @Override
    public DispatchResult onScale(float angle, float pivotX, float pivotY)
    {
        if (this.layoutElement.getLayoutElementDescription().isShuffled())
        {
            // Scaling is forwarded only for shuffled collections, the same as scrolls and flings.
            return this.pagerEventWell.onScale(angle, pivotX, pivotY);
        }
        else
        {
            return DispatchResult.NotHandled;
        }
    }

}
