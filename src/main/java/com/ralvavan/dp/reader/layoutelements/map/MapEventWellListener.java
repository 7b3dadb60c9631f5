/*
 * Routes reader gestures for a MapElement through the base listener, adding one behavior: on a
 * confirmed single tap, when the element has neither Google nor Amazon maps, it shows a toast with
 * the map error text. When the base listener does not handle the gesture, the element reapplies
 * its layout params. onGestureAt and onGestureCancel always return false; the other overrides just
 * delegate to the base class.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.DispatchResult;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

import es.rba.historianationalgeographic.android.R;

public class MapEventWellListener extends LayoutElementEventWellListener<MapElement>
{

    public MapEventWellListener(MapElement layoutElement)
    {
        super(layoutElement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onGestureAt(GestureType gesture, Direction direction, Constants.Point2 relativeTouchPoint)
    {
        if (super.onGestureAt(gesture, direction, relativeTouchPoint))
        {
            MapElement mapElement = getLayoutElement();
            // The toast appears only after the base class accepted the gesture, so taps it rejects
            // never show it.
            if (gesture == GestureType.SingleTapUpConfirmed && !mapElement.isAmazonMapsAvailable() && !mapElement.isGoogleMapsAvailable())
            {
                Toast.makeText(mapElement.getContext(), R.string.afdpreaderengine_lemap_map_error_text_view, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Runs whenever the base class declines the gesture.
            getLayoutElement().applyLayoutParams();
        }
        // Returns false in both branches, whatever the base class returned.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onGestureEnd(GestureType gesture, Direction direction)
    {
        return super.onGestureEnd(gesture, direction);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onGestureCancel(GestureType act, Direction dir)
    {
        // Does not call the base class.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DispatchResult onVerticalScroll(MotionEvent e, float velocity)
    {
        return super.onVerticalScroll(e, velocity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DispatchResult onHorizontalScroll(MotionEvent e, float distance)
    {
        return super.onHorizontalScroll(e, distance);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DispatchResult onScale(float degrees, float previousAngle, float currentAngle)
    {
        return super.onScale(degrees, previousAngle, currentAngle);
    }

}
