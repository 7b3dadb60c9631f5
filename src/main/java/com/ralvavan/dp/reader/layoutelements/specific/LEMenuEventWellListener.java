/*
 * Turns a confirmed single tap that the base listener accepts into opening the menu dialog; all
 * other gestures, and every cancel, are reported as not handled.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LEMenuEventWellListener extends LayoutElementEventWellListener<LEMenu>
{
    public LEMenuEventWellListener(LEMenu layoutElement)
    {
        super(layoutElement);
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 offset)
    {
        boolean handled = super.onGestureAt(gestureType, direction, offset);

        if (handled)
        {
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed)
            {
                layoutElement.showMenu();
            }
            else
            {
                // Gestures of other types are reported as unhandled even when the base accepted
                // them.
                handled = false;
            }
        }
        
        return handled;
    }

    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction)
    {
        // Cancels are never handled.
        return false;
    }
}
