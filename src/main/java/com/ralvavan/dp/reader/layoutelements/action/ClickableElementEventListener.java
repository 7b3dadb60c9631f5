/*
 * Turns a confirmed single tap on a ClickableElement into that element's Click actions. The base
 * listener's onGestureAt decides first whether the gesture concerns the element, and only then is
 * the gesture type checked. The tap counts as consumed only when at least one Click action ran.
 * End and cancel notifications are never consumed.
 */
package com.ralvavan.dp.reader.layoutelements.action;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.ParagraphLayoutElement;

import java.util.List;

public class ClickableElementEventListener extends LayoutElementEventWellListener<ClickableElement> {

    public ClickableElementEventListener(ClickableElement element) {
        super(element);
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point)
    {
        // A false result from the base class is returned unchanged, so no action runs for a
        // gesture it rejects.
        boolean result = super.onGestureAt(gestureType, direction, point);
        if (result == true)
        {
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed)
            {
                // The element's description, typed ParagraphLayoutElement by the element's type
                // parameter, must be one; any other type throws ClassCastException.
                List<AveActionDescription> clickActions = getLayoutElement().getLayoutElementDescription().getActionsByType(AveActionDescription.EventType.Click);

                for (AveActionDescription description : clickActions)
                    getLayoutElement().performAction(description);

                // With no Click actions the result is false, so the tap stays unclaimed even
                // though it was accepted; any other gesture type is also released below.
                result = clickActions.size() > 0;
            }
            else
                result = false;
        }

        return result;
    }

    @Override
    public boolean onGestureEnd(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        return false;
    }

    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        return false;
    }
}
