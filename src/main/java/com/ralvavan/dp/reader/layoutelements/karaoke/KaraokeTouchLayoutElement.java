/*
 * Touch listener for KaraokeLayoutElement2. A gesture that default handling rejects but base touch
 * handling accepts is converted to coordinates relative to the element on screen. Only a confirmed
 * single tap is forwarded to handleTap and reported as consumed.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.graphics.Point;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.sublayout.ChildTouchWellListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.Constants;

public class KaraokeTouchLayoutElement extends ChildTouchWellListener {
		
	/**
	 * One Point object is reused for every tap and passed to handleTap.
	 */
	private Point touchPoint = new Point();
	/**
	 * Element's screen origin, filled just before each conversion.
	 */
	private int[] screenOffset = new int[2];
	
	public KaraokeTouchLayoutElement(SubLayoutElement parentLayoutElement) {
		super(parentLayoutElement);
	}
	
	@Override
	public boolean onGestureAt(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction, Constants.Point2 touchPoint) {
		// Default child handling gets the first chance; if it consumes the gesture, no tap is
		// forwarded.
		boolean consumed = super.onGestureAt(type, direction, touchPoint);
		
		if(!consumed){
			// not consumed by the default handling, try the base touch handling
			consumed = super.touchEventFromBase(type, direction, touchPoint);
			if(consumed){
				// Compute the layout element location on screen (absolute coordinates) 
				layoutElement.getLocationOnScreen(screenOffset);
				recordTouch(touchPoint);
				
				consumed = false;
				// Other gestures accepted by base handling are reported as not consumed.
				if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {
					((KaraokeLayoutElement2) getLayoutElement()).handleTap(KaraokeTouchLayoutElement.this.touchPoint);
					consumed = true;
				}
			}
		}
		
		return consumed;
	}
	
	private void recordTouch(Constants.Point2 touchPoint) {
		setTouchPoint(touchPoint.x, touchPoint.y);
	}

	private void setTouchPoint(double xTouch, double yTouch) {
		// Example: a touch at (500, 300) on an element whose screen origin is (100, 50) becomes
		// (400, 250).
		touchPoint.x = (int) (xTouch - screenOffset[0]);
		touchPoint.y = (int) (yTouch - screenOffset[1]);
	}
	
}
