/*
 * Turns touch gestures on a markup element into button behaviour. A press on the visible element
 * runs its Click actions at once or on release, as the description's click mode chooses, and can
 * darken the element until release. The pressed flag links OnDown to TouchUp. Any gesture that
 * misses the element or finds it hidden clears that flag and the tint.
 */
package com.ralvavan.dp.reader.layoutelements.button;

import android.graphics.PorterDuff;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;

import java.util.List;

public class ButtonEventWellListener extends LayoutElementEventWellListener<MarkupElement>
{
    /**
     * Set on an in-bounds OnDown; cleared only by a gesture that misses the element or finds it
     * invisible.
     */
    private boolean pressed;

    public ButtonEventWellListener(final MarkupElement layoutElement)
    {
        super(layoutElement);
        pressed = false;
    }

    @Override
    public boolean onGestureEnd(ITouchEventWell.GestureType gestureType,
                           ITouchEventWell.Direction direction)
    {
        return false;
    }

    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType gestureType,
                                    ITouchEventWell.Direction direction)
    {
        return false;
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType,
                               ITouchEventWell.Direction direction, Constants.Point2 point)
    {
        boolean isInBounds = super.onGestureAt(gestureType, direction, point);
        boolean isVisible = isInBounds && getLayoutElement().getVisibility() == View.VISIBLE;
        boolean result = false;

        if (isInBounds && isVisible) {
            if (gestureType == ITouchEventWell.GestureType.OnDown) {
                if (getLayoutElement().getLayoutElementDescription().getClickMode() == ButtonDescription.ClickMode.OnTouch) {
                    result = runClickActions();
                }

                if (getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed()) {
                    // Darken the element while it is pressed
                    getLayoutElement().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    result = true;
                }
                pressed = true;
            } else if (gestureType == ITouchEventWell.GestureType.TouchUp) {
                // A TouchUp without an earlier in-bounds OnDown does nothing, so OnRelease actions
                // need both the press and the release to land on the visible element.
                if (pressed) {
                    if (getLayoutElement().getLayoutElementDescription().getClickMode() == ButtonDescription.ClickMode.OnRelease) {
                        result = runClickActions();
                    }

                    if (getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed()) {
                        getLayoutElement().clearColorFilter();
                        result = true;
                    }
                }
            } else if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed ||
                    gestureType == ITouchEventWell.GestureType.SingleTapUp) {
                result = true;
            }

        } else {
            // Missing the element or finding it hidden drops the press and any tint, so a later
            // TouchUp on it runs no OnRelease actions; the result is always false here.
            pressed = false;
            getLayoutElement().clearColorFilter();
            result = isInBounds && isVisible;
        }

        return result;
    }

    /**
     * Shows the bitmap, then performs each Click action in list order; two actions give true, an
     * empty list gives false.
     */
    private boolean runClickActions() {
        getLayoutElement().showBitmap(true);
        final List<AveActionDescription> actions = getLayoutElement().getLayoutElementDescription().getActionsByType(AveActionDescription.EventType.Click);
        for (AveActionDescription aveActionDescription : actions) {
            getLayoutElement().performAction(aveActionDescription);
        }
        return actions.size() > 0;
    }
}
