package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;

/**
 * This is a base implementation of the ITouchEventWell interface. Any LE that wants to respond to touch
 * events should have a concrete implementation of this class.<br/><br/>
 *
 * The communication between the Layout Element and its event well listener is performed as indicated below :
 * <br/><br/>
 *
 * <ul>
 * <li> Touch events are sent from the EventWellLayout to the LayoutElementEventWellListener through calls
 * to its {@link com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener#hitTest(com.ralvavan.dp.reader.model.Constants.Point2)} and
 * {@link com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener#onGestureAt(com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType, com.ralvavan.dp.reader.engine.ITouchEventWell.Direction, com.ralvavan.dp.reader.model.Constants.Point2)} methods.</li>
 * <br/>
 * <li> The LayoutElementEventWellListener communicates the detected touch events to the LE through a reference to it.
 * </li>
 * </ul>
 */
public abstract class LayoutElementEventWellListener<T extends LayoutElement<?>> implements ITouchEventWell {
	
	/**
	 * Reference to the associated LE
	 */
	protected T layoutElement;

	/**
	 * like 'action tracker', track only the first tap
	 */
	protected boolean trackTap = true;

	/**
	 * Constructor with reference to the LE
	 * @param layoutElement
	 */
	public LayoutElementEventWellListener(T layoutElement){
		// The element may be null; hitTest then reports a miss.
		this.layoutElement = layoutElement;
	}

	/**
	 * Returns a reference to the associated LayoutElement
	 * 
	 * @return
	 */
	public T getLayoutElement() {
		return layoutElement;
	}

	/**
	 * Sets a reference to the associated LayoutElement
	 */
	public void setLayoutElement(T layoutElement) {
		this.layoutElement = layoutElement;
	}

	/*
	 * Performs a hit test of the given point in the LE that's handled. The point coordinates are in the device's coordinates system.
	 */
	@Override
	public boolean hitTest(Constants.Point2 point) {
		// A hit requires all of these: an element is set, the point lies inside its on-screen rect
		// in device coordinates, its description is visible, the view is shown, and gestures are
		// not blocked.
		return layoutElement != null
				&& layoutElement.getRectInScreenPhone().contains(point)
				&& getLayoutElement().getLayoutElementDescription().isVisible()
				&& getLayoutElement().isShown()
				&& !getLayoutElement().isBlockGesture();
	}

	@Override
	public boolean onGestureAt(GestureType gestureType, Direction direction, Constants.Point2 point) {
		// Only hits consume the touch; a miss returns false so the gesture can go elsewhere.
		if (hitTest(point)) {

			if (gestureType.equals(GestureType.SingleTapUp)) {
				/**
				 * Notify the associated LayoutElement that a single tap has been detected
				 */
				if(layoutElement.getNumberOfTimesOnTapActionsShouldBeExecuted() > 0 &&
					!layoutElement.getOnTapActions().isEmpty()) {
					// Tap actions run only while the remaining count is above zero and the list is
					// non-empty, and each run uses up one count.
					layoutElement.performActions(layoutElement.getOnTapActions());
					layoutElement.decrementTapActions();
				}
			}

			// track layout element
			if(trackTap && layoutElement.getContext() instanceof AVEReaderContext){
				ReaderEvents.dispatchForElement((AVEReaderContext)layoutElement.getContext(),
						1052,
						layoutElement.getLayoutElementDescription(),
						new Object[0]);
				trackTap = false;
			}

			/**
			 * The touch has been handled.
			 */
			return true;
		} else {
			return false;
		}
	};

	/**
	 * The defaults below decline every other gesture; subclasses override the ones they handle.
	 */
	@Override
	public boolean onGestureEnd(GestureType gestureType, Direction direction) {
		return false;
	}

	@Override
	public boolean onGestureCancel(GestureType gestureType, Direction direction) {
		return false;
	}

	@Override
    public DispatchResult onScale(float totalRadianAngle, float radianDeltaFromStart, float absoluteRadianAngle) {
		return DispatchResult.NotHandled;
    }

    @Override
    public DispatchResult onHorizontalScroll(MotionEvent v, float yOffset) {
		return DispatchResult.NotHandled;
    }
    
    @Override
    public DispatchResult onVerticalScroll(MotionEvent v, float yOffset) {
		return DispatchResult.NotHandled;
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("(");
		b.append(getClass());
		b.append(", LEid: ");
		// When an element is set, its description must be set too.
		b.append(this.getLayoutElement() == null ? "null" : this.getLayoutElement().getLayoutElementDescription().getIdentifier());
		b.append(")");
		return b.toString();
	}
}
