/*
 * Gesture handler for image layout elements that shows press feedback, fires click actions and
 * opens full screen. It starts from the base listener's result and keeps it only while the element
 * is visible. On an accepted gesture, OnDown on a cached element applies a color filter, and
 * TouchUp or a confirmed single tap clears it. A confirmed single tap also performs every Click
 * action, and a double tap on a scale-to-fit element launches full screen. When the gesture is not
 * accepted, a cached element's filter is cleared so no pressed tint remains.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class ImageEventWellListener extends LayoutElementEventWellListener<LEImage>
{
    /**
     * C'tor
     */
    public ImageEventWellListener(final LEImage layoutElement)
    {
        super(layoutElement);
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction, final Constants.Point2 point)
    {
        // CALL SUPER
        boolean eventHandled = super.onGestureAt(type, direction, point);

        // CHECK TO CONTINUE
        eventHandled = eventHandled & (this.getLayoutElement().getVisibility() == View.VISIBLE);

        if (eventHandled)
        {
            if (type == ITouchEventWell.GestureType.OnDown)
            {
                if(this.getLayoutElement().getLayoutElementDescription().isCached())
                {
                    this.getLayoutElement().applyColorFilter();
                    eventHandled = true;
                }
                else
                {
                    eventHandled = false;
                }
            }
            else if (type == ITouchEventWell.GestureType.TouchUp
                    && this.getLayoutElement().getLayoutElementDescription().isCached())
            {
                this.getLayoutElement().clearColorFilter();
                eventHandled = true;
            }
            else
            {
                eventHandled = false;
            }

            // By now the else branch above has set eventHandled false for this type. A confirmed
            // tap is therefore reported only if the element is cached or has click actions; for
            // example, an uncached image with two click actions still ends as handled.
            if (type == ITouchEventWell.GestureType.SingleTapUpConfirmed)
            {
                if(this.getLayoutElement().getLayoutElementDescription().isCached())
                {
                    this.getLayoutElement().clearColorFilter();
                    eventHandled = true;
                }

                // FIRE EVENTS
                List<AveActionDescription> clickActions =
                        this.getLayoutElement().getLayoutElementDescription()
                                .getActionsByType(AveActionDescription.EventType.Click);

                for (AveActionDescription action : clickActions)
                {
                    this.getLayoutElement().performAction(action);
                }

                boolean actionsHandled = clickActions.size() > 0;
                eventHandled |= actionsHandled;
            }
            // A DoubleTap also passed through the else branch as unhandled, so it counts only when
            // the element is scale-to-fit and goes full screen.
            if (this.getLayoutElement().getLayoutElementDescription().isScaleToFit() && type.equals(ITouchEventWell.GestureType.DoubleTap))
            {
                this.getLayoutElement().launchFullscreen();
                eventHandled = true;
            }
        }
        else
        {
            // Reached when the base listener rejected the gesture or the element is not visible;
            // clearing here removes any tint applied on an earlier OnDown.
            if (this.getLayoutElement().getLayoutElementDescription().isCached())
            {
                this.getLayoutElement().clearColorFilter();
            }
        }

        // RETURN RESULT
        return eventHandled;
    }

    @Override
    public boolean onGestureEnd(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
        return false;
    }

    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction)
    {
        return false;
    }
}
