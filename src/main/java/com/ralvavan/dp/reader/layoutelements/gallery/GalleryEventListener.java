/*
 * Turns the reader engine's gestures into gallery actions. When the item selectors are shown and
 * the gallery has several items, a touch on the bottom strip of the selectors goes to one of two
 * secondary spinners: the left half goes to the before gallery and the right half to the after
 * gallery. For those touches the listener builds MotionEvents and tracks the active spinner with
 * two flags, so later horizontal moves and the final TouchUp reach that same spinner. Taps, swipes
 * and double taps elsewhere act on the gallery element itself. The shared screenOffset array is
 * refilled before every coordinate conversion, and _pressTime from the down event becomes the down
 * time of every built event.
 */
package com.ralvavan.dp.reader.layoutelements.gallery;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.DispatchResult;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

/**
 * @see LayoutElementEventWellListener
 */
public class GalleryEventListener extends LayoutElementEventWellListener<GalleryLayoutElement>
{

    /** The touch point relative to the gallery. */
    private Point2 touchPoint = new Point2();

    /** The screen existing deltas position. */
    private int[] screenOffset = new int[2];

    /** Windows frame */
    private Rect windowFrame = new Rect();

    /** Time when user pressed down on the gallery. */
    private long _pressTime = 0;
    /**
     * True from a built ACTION_DOWN on the before gallery until a TouchUp or a cancel; while it is
     * set, onHorizontalScroll sends its moves to that spinner.
     */
    private boolean _beforeGalleryActive = false;
    private boolean _afterGalleryActive = false;

    /**
     * GalleryEventListener constructor.
     * 
     * @param layoutElement
     *            {@link GalleryLayoutElement}
     */
    public GalleryEventListener(GalleryLayoutElement layoutElement)
    {
	super(layoutElement);
    }

    /**
     * The TouchUp releases run whatever super returned, and before any zone test. The gesture is
     * routed only when super returned true, and the final result tells the engine whether the
     * gesture was consumed.
     */
    @Override
    public boolean onGestureAt(GestureType gestureType, Direction direction, Point2 point)
    {
	boolean result = super.onGestureAt(gestureType, direction, point);

	// Reset before/after galleries if touch is up and one is active
	if (gestureType == GestureType.TouchUp && _beforeGalleryActive)
	{
	    // The UP event reuses _pressTime as its down time, so the spinner sees one continuous
	    // touch that began at the earlier OnDown.
	    dispatchGalleryTouch(layoutElement.getBeforeGallery(), android.view.MotionEvent.ACTION_UP, (float) point.x,
		    (float) point.y);
	    _beforeGalleryActive = false;
	}

	if (gestureType == GestureType.TouchUp && _afterGalleryActive)
	{
	    dispatchGalleryTouch(layoutElement.getAfterGallery(), android.view.MotionEvent.ACTION_UP, (float) point.x,
		    (float) point.y);
	    _afterGalleryActive = false;
	}

	// The before zone is tested first, and the two zones share one column in the middle. With a
	// width of 400, before covers x 0..200 and after covers x 200..400, so x = 200 goes to the
	// before gallery.
	if (result)
	{
	    // Gets the existing deltas position
	    layoutElement.getLocationOnScreen(screenOffset);

	    // Update touch point
	    updateTouchPoint(point);

	    // Switch between user gestures
	    if (isInBeforeZone() && this.layoutElement.hasMultipleItems())
	    {
		// Before gallery
		if (gestureType == GestureType.OnDown && !_beforeGalleryActive)
		{
		    // Recorded so that the DOWN, MOVE and UP events sent to the spinner all carry the same
		    // down time.
		    _pressTime = SystemClock.uptimeMillis();
		    dispatchGalleryTouch(layoutElement.getBeforeGallery(), android.view.MotionEvent.ACTION_DOWN,
			    (float) point.x, (float) point.y);
		    _beforeGalleryActive = true;
		}
		else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.SingleTapUpConfirmed)
		{
		    // Gesture stays handled
		}
		else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale)
		{
		    // CANCEL releases the spinner so the page can scroll vertically or zoom, and the
		    // gesture is reported as not handled.
		    dispatchGalleryTouch(layoutElement.getBeforeGallery(), android.view.MotionEvent.ACTION_CANCEL,
			    (float) point.x, (float) point.y);
		    _beforeGalleryActive = false;
		    result = false;
		}
		else
		{
		    // Other gestures in the zone, such as DoubleTap or an OnDown while the spinner is
		    // already active, are reported as not handled.
		    result = false;
		}

	    }
	    else if (isInAfterZone() && this.layoutElement.hasMultipleItems())
	    {
		// After gallery
		if (gestureType == GestureType.OnDown && !_afterGalleryActive)
		{
		    _pressTime = SystemClock.uptimeMillis();
		    dispatchGalleryTouch(layoutElement.getAfterGallery(), android.view.MotionEvent.ACTION_DOWN, (float) point.x,
			    (float) point.y);
		    _afterGalleryActive = true;
		}
		else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.SingleTapUpConfirmed)
		{
		    // Gesture stays handled
		}
		else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale)
		{
		    dispatchGalleryTouch(layoutElement.getAfterGallery(), android.view.MotionEvent.ACTION_CANCEL,
			    (float) point.x, (float) point.y);
		    _afterGalleryActive = false;
		    result = false;
		}
		else
		{
		    result = false;
		}
	    }
	    else if (this.layoutElement.isBitmapsMissing())
	    {
		// While bitmaps are missing, the gallery declines every gesture outside the two zones.
		result = false;
	    }
	    else if (gestureType == GestureType.ScrollHorizontal)
	    {
		// Better handling for whole gallery swipe
		result = isHorizontalSwipeAllowed(point);
		if (result)
		{
		    this.layoutElement.initialize();
		    this.layoutElement.showSelectors();
		}

	    }
	    else if (gestureType == GestureType.SingleTapUpConfirmed)
	    {
		// With the selectors shown, a tap in the bottom quarter only reschedules the auto-hide and
		// is not passed to handleEvent.
		if (isInLowerBand())
		{
		    this.layoutElement.scheduleAutoHide();
		}
		else
		{
		    this.layoutElement.initialize();
		    this.layoutElement.showSelectors();
		    this.layoutElement.handleEvent(touchPoint);
		}

	    }
	    else if (gestureType == GestureType.DoubleTap)
	    {
		// A double tap opens fullscreen only for a displayable gallery; otherwise it is left to
		// other listeners.
		if (this.layoutElement.isDisplayable())
		{
		    this.layoutElement.launchFullscreen();
		}
		else
		    result = false;
	    }

	    else
	    {
		result = false;
	    }
	}

	return result;
    }

    /**
     * Never claims the end of a gesture.
     */
    @Override
    public boolean onGestureEnd(GestureType gestureType, Direction direction)
    {
	return false;
    }

    /**
     * Only single-pointer moves are routed, so a multi-touch move returns NotHandled. An active
     * before or after spinner takes precedence over the gallery itself.
     */
    @Override
    public DispatchResult onHorizontalScroll(MotionEvent e2, float distanceX)
    {
	DispatchResult result = DispatchResult.NotHandled;
	if (e2.getPointerCount() == 1)
	{
	    // Get the existing delta position of the screen
	    layoutElement.getLocationOnScreen(screenOffset);

	    // Set the touch point relative to the gallery
	    setTouchPoint(e2.getX(), e2.getY());

	    if (_beforeGalleryActive)
	    {
		result = dispatchGalleryTouch(layoutElement.getBeforeGallery(),
			android.view.MotionEvent.ACTION_MOVE, e2.getX(), e2.getY()) ? DispatchResult.Handled
			: DispatchResult.NotHandled;
	    }
	    else if (_afterGalleryActive)
	    {
		result = dispatchGalleryTouch(layoutElement.getAfterGallery(),
			android.view.MotionEvent.ACTION_MOVE, e2.getX(), e2.getY()) ? DispatchResult.Handled
			: DispatchResult.NotHandled;
	    }
	    else
	    {
		// The test is exact class equality, so a parent that subclasses LayoutContainer leads to
		// seekByDelta instead.
		if (layoutElement.getParent().getClass().equals(LayoutContainer.class))
		{
		    layoutElement.handleEvent(touchPoint);
		}
		else
		    layoutElement.seekByDelta(distanceX);
		result = DispatchResult.Handled;
	    }

	}
	return result;
    }

    /**
     * Update current touch point coordinates.
     */
    private void updateTouchPoint(Point2 point)
    {
	// Relies on screenOffset already holding the gallery's screen position. For example, a point
	// (350, 900) with the gallery at (50, 600) becomes (300, 300).
	setTouchPoint(point.x, point.y);
    }

    /**
     * Set the touch point from absolute coordinates relative to screen.
     */
    private void setTouchPoint(double mapX, double mapY)
    {
	// Get the point in coordinate system relative to gallery
	touchPoint.x = (int) (mapX - screenOffset[0]);
	touchPoint.y = (int) (mapY - screenOffset[1]);
    }

    /**
     * Only while the selectors are shown, tests strictly inside the bottom quarter. With a height
     * of 400 and a width of 300, y must be 301..399 and x 1..299.
     */
    private boolean isInLowerBand()
    {
	boolean result = false;
	if (layoutElement.isSelectorsShown())
	{
	    int iLeft = 0;
	    int iTop = (int) (0.75 * layoutElement.getHeight());
	    int iRight = layoutElement.getWidth();
	    int iBottom = layoutElement.getHeight();
	    if (touchPoint.x > iLeft && touchPoint.y > iTop && touchPoint.x < iRight && touchPoint.y < iBottom)
	    {
		result = true;
	    }
	}
	return result;
    }

    /**
     * The strip is as tall as the selectors container and sits at the bottom. The bounds are
     * widened by one pixel so the edges count; with a height of 400 and a container of 80, y runs
     * 320..400.
     */
    private boolean isInBeforeZone()
    {
	boolean result = false;
	if (layoutElement.isSelectorsShown() && layoutElement.hasMultipleItems())
	{
	    int iLeft = -1;
	    int iTop = layoutElement.getHeight() - layoutElement.getSelectorsContainer().getHeight() - 1;
	    int iRight = layoutElement.getWidth() / 2 + 1;
	    int iBottom = layoutElement.getHeight() + 1;
	    if (touchPoint.x > iLeft && touchPoint.y > iTop && touchPoint.x < iRight && touchPoint.y < iBottom)
	    {
		result = true;
	    }
	}
	return result;
    }

    private boolean isInAfterZone()
    {
	boolean result = false;
	if (layoutElement.isSelectorsShown() && layoutElement.hasMultipleItems())
	{
	    int iLeft = layoutElement.getWidth() / 2 - 1;
	    int iTop = layoutElement.getHeight() - layoutElement.getSelectorsContainer().getHeight() - 1;
	    int iRight = layoutElement.getWidth() + 1;
	    int iBottom = layoutElement.getHeight() + 1;
	    if (touchPoint.x > iLeft && touchPoint.y > iTop && touchPoint.x < iRight && touchPoint.y < iBottom)
	    {
		result = true;
	    }
	}
	return result;
    }

    /**
     * Overwrites screenOffset with the target spinner's location to make coordinates local to it,
     * so touchPoint must be computed before this call. The event is recycled once
     * simulateTouchEvent returns, and that call's result is passed back.
     */
    private boolean dispatchGalleryTouch(GalleryAbsSpinnerNoInteraction targetView, int action, float mapX, float mapY)
    {
	boolean result = false;

	targetView.getLocationOnScreen(screenOffset);

	MotionEvent e = MotionEvent.obtain(_pressTime, SystemClock.uptimeMillis(), action, mapX - screenOffset[0],
		mapY - screenOffset[1], 0);

	result = targetView.simulateTouchEvent(e);
	e.recycle();

	return result;
    }

    /**
     * Handle case where Layout is bigger than view port: a horizontal swipe starting on the left or right edge is not handled.
     * 
     * @param point currentPoint
     * @return true if handled
     */
    private boolean isHorizontalSwipeAllowed(Point2 point)
    {
	boolean result = true;

	// check if current layout is bigger than view port
	layoutElement.getWindowVisibleDisplayFrame(windowFrame);
	int edgeWidth = (int) (.15 * (windowFrame.right - windowFrame.left));

	int widthDiff = layoutElement.getWidth() - (windowFrame.right - windowFrame.left);
	if (widthDiff > 0)
	{
	    // check if touch event is on a edge
	    if ((point.x > 0 && point.x < edgeWidth)
		    || (point.x > ((windowFrame.right - windowFrame.left) - edgeWidth) && point.x < (windowFrame.right - windowFrame.left)))
	    {
		result = false;

	    }

	}

	return result;
    }
}
