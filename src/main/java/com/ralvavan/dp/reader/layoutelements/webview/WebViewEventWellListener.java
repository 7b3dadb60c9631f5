/*
 * Event-well listener for web layout elements that claims none of the gestures it receives.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class WebViewEventWellListener extends LayoutElementEventWellListener<WebViewLayoutElement> {

	public WebViewEventWellListener(final WebViewLayoutElement abstractLETouch) {
		super(abstractLETouch);
	}

	@Override
	public boolean onGestureAt(
			final ITouchEventWell.GestureType gesture,
			final ITouchEventWell.Direction gestureDirection, final Constants.Point2 pEventLocation) {
		// Each callback returns false, reporting the gesture start, end or cancel as not handled
		// by this element.
		return false;
	}

	@Override
	public boolean onGestureEnd(final ITouchEventWell.GestureType gesture,final ITouchEventWell.Direction gestureDirection) {
		return false;
	}

	@Override
	public boolean onGestureCancel(final ITouchEventWell.GestureType gesture,final ITouchEventWell.Direction gestureDirection) {
		return false;
	}
}
