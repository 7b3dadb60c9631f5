/*
 * Receives a target point, and whether the move to it should be animated.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Point;

public interface PointPositionListener
{
	public void setPosition2 (Point point, boolean anim);
}
