/*
 * Pannable image event well that rejects Scale gestures in onGestureAt, passing every other
 * gesture to PanZoomImageViewEventWell unchanged.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Event Well for Pannable Image elements that cannot be scaled
 */
public class PanNoZoomImageViewEventWell extends PanZoomImageViewEventWell
{
	/**
	 * C'tor
	 */
	public PanNoZoomImageViewEventWell(Context context)
	{
		super(context);
	}

	@Override
	public boolean onGestureAt(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction, Constants.Point2 point)
	{
		// Returning false for Scale reports the gesture as not taken, so no zoom starts through
		// this path.
		if (type != ITouchEventWell.GestureType.Scale)
			return super.onGestureAt(type, direction, point);
		else
			return false;
	}
}
