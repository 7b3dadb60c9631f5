package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class that dispatches touch events to their receiver.<br/>
 * The receiver must implement the {@link ITouchEventWell} interface.
 * 
 */
public class TouchEventDispatcher extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The list of views that can receive touch events.
     */
    private List<ITouchEventWell> wells = new ArrayList<ITouchEventWell>();

    /**
     * The scale gesture detector.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * The scroll gesture detector.
     */
    private GestureDetector gestureDetector;

    /**
     * A pending flag on known scroll direction.<br/>
     * Used to know if we need to find which view to pass scroll event to.
     */
    private boolean pendingScrollDirection;

    /**
     * The most apt view to receive horizontal related gesture.
     */
    private ITouchEventWell horizontalWell;

    /**
     * The most apt view to receive vertical related gesture.
     */
    private ITouchEventWell verticalWell;

    /**
     * The most apt view to receive scaling related gesture.
     */
    private ITouchEventWell scaleWell;

    /**
     * The touch point on current view's screen coordinates.
     */
    private Constants.Point2 touchPoint = new Constants.Point2();

    /**
     * The current screen location.
     */
    private int screenLocation[] = new int[2];

    /**
     * The flag of we need to ignore the gesture event (need to reset after each
     * action up event)
     */
    private boolean ignoreGestures = false;

    /**
     * A constructor.
     * 
     * @param context The parent context of this view
     */
    public TouchEventDispatcher(Context context) {
        super(context);

        // The wrapper locks single calls only. The for-each loops below iterate without holding
        // its lock.
        wells = Collections.synchronizedList(wells);
        scaleWell = null;
        horizontalWell = null;
        verticalWell = null;

        scaleDetector = new ScaleGestureDetector(getContext(), this);
        gestureDetector = new GestureDetector(getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);

        // True means the next onScroll picks the horizontal and vertical wells anew.
        pendingScrollDirection = true;

        makeTransparent();
    }

    /**
     * Set background color of this view to transparent.
     */
    private void makeTransparent() {
        setBackgroundColor(0x00000000);
    }

    /**
     * Set up priority rules for views to receive touch events.<br/>
     * Warning: The list object provided would be used as is. All method to
     * manage this list must be in the context of one transaction (threaded
     * context can't modify the list provided while unsynchronized operations
     * are in progress)
     * 
     * @param views List containing views in the order they will receive touch
     *            events.
     */
    public void setViewToReceiveEventsInOrder(List<ITouchEventWell> views) {
        // The given list replaces the current one as is, without the synchronized wrapper.
        wells = views;
    }

    /**
     * Add a view to receive touch events.
     * 
     * @param well The view to add
     */
    public void addWell(final ITouchEventWell well) {
        if (well != null) {
            // New wells go at the front, so the most recently added well is asked first. Null is
            // ignored.
            wells.add(0, well);
        }
    }

    /**
     * Clear views receiving touch events.
     */
    public void clearWells() {
        wells.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dispatch the event to your gesture detectors
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
            // On the last finger up, the wells snap and receive TouchUp before the gesture
            // detector sees the same event. A fling reported for that event is therefore delivered
            // after the snap.
            endScroll();
            dispatchTouchUp(toScreenPoint((int) event.getX(), (int) event.getY()));
        }

        boolean continueGesture = false;
        // Multi-finger events go only to the scale detector; the gesture detector never sees them.
        if (event.getPointerCount() > 1) {
            continueGesture = scaleDetector.onTouchEvent(event);
        } else if (event.getPointerCount() == 1) {
            continueGesture = gestureDetector.onTouchEvent(event);
            // This is cleared once the last finger's up event has passed through the gesture
            // detector, so scroll and tap callbacks stay suppressed until the finger is lifted.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ignoreGestures = false;
            }
        }

        // - Tell the system whether we handled the event
        return continueGesture;
    }

    /**
     * Indicates to views receiving scroll events that we've lift our finger.
     * 
     * @param touchPoint The touch point at which the scrolling ended
     */
    public void dispatchTouchUp(Constants.Point2 touchPoint) {
        // Only one well receives TouchUp, and the horizontal one takes precedence.
        if (horizontalWell != null) {
            horizontalWell.handleTouchAt(ITouchEventWell.TouchEventType.TouchUp, ITouchEventWell.TouchDirection.None, touchPoint);
        } else if (verticalWell != null) {
            verticalWell.handleTouchAt(ITouchEventWell.TouchEventType.TouchUp, ITouchEventWell.TouchDirection.None, touchPoint);
        }
    }

    /**
     * Build a {@link Constants.Point2} from local coordinates
     * 
     * @param x The abscissa of the point on the view
     * @param y The ordinate of the point on the view
     * @return A {@link Constants.Point2} that has been mapped to real screen coordinates
     */
    public Constants.Point2 toScreenPoint(float x, float y) {
        // This returns the shared touchPoint field, which is overwritten on every call, so callers
        // must not keep it across calls. Several callers cast to int first, which drops the
        // fraction.
        touchPoint.x = x;
        touchPoint.y = y;

        getLocationOnScreen(screenLocation);
        touchPoint.x += screenLocation[0];
        touchPoint.y += screenLocation[1];

        return touchPoint;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Tell recipient we're handling more gestures
        for (ITouchEventWell well : wells) {
            // Wells are asked front to back until one returns true. PagedViewEventWell returns
            // false for OnDown, so later wells still see it.
            if ((well != null) && (well.handleTouchAt(ITouchEventWell.TouchEventType.OnDown, ITouchEventWell.TouchDirection.None, toScreenPoint(event.getX(), event.getY())))) {
                break;
            }
        }

        // Returning true from onDown lets GestureDetector go on to report scroll, fling and tap
        // for this gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        boolean handled = false;
        // Taps by the finger left down after a pinch are dropped.
        if (ignoreGestures) {
            return handled;
        }

        // - Receive single tap events from top to bottom
        // ---------------------------------------
        for (ITouchEventWell well : wells) {
            if (well != null) {
                handled = well.handleTouchAt(ITouchEventWell.TouchEventType.SingleTapUp, ITouchEventWell.TouchDirection.None, toScreenPoint((int) event.getX(), (int) event.getY()));

                if (handled)
                    break;
            }
        }

        return handled;
    }

    /**
     * A method that was called onUp.<br/>
     * Lets the scrolled views snap to their nearest page.
     */
    public void endScroll() {
        // The wells chosen during the scroll are kept, so onFling for the same up event still
        // reaches them.
        pendingScrollDirection = true;

        if (horizontalWell != null) {
            horizontalWell.snapToNearestPage(ITouchEventWell.TouchEventType.ScrollHorizontal, ITouchEventWell.TouchDirection.None);
        }
        if (verticalWell != null) {
            verticalWell.snapToNearestPage(ITouchEventWell.TouchEventType.ScrollVertical, ITouchEventWell.TouchDirection.None);
        }
    }

    /**
     * This method is called when scroll is started.<br/>
     * The method finds which view to send the scroll event to depending on
     * their index in the {@link #wells} array
     * and on the {@link ITouchEventWell#handleTouchAt} return
     * 
     * @param distanceX The scroll distance
     * @param touchPoint The position of the finger on screen
     */
    public boolean dispatchHorizontalScroll(float distanceX, Constants.Point2 touchPoint) {
        // - Reverse direction if necessary
        // -------------------------------------
        ITouchEventWell.TouchDirection direction = ITouchEventWell.TouchDirection.None;
        // A positive distanceX means the finger moved left, since GestureDetector reports previous
        // minus current position.
        if (distanceX < 0) {
            direction = ITouchEventWell.TouchDirection.Right;
        } else if (distanceX > 0) {
            direction = ITouchEventWell.TouchDirection.Left;
        }

        // - Find which view can handle this horizontal scroll
        // -----------------------------------------------
        horizontalWell = null;

        // - Try to scroll the previously scrolled view
        // ---------------------------------------
        boolean handled = false;
        // A well already chosen for vertical scrolling is reused and counted as handled whatever
        // it returns. Once the first dispatch in onScroll picks a well, the second dispatch
        // therefore points both fields at it.
        if (verticalWell != null) {
            horizontalWell = verticalWell;
            horizontalWell.handleTouchAt(ITouchEventWell.TouchEventType.ScrollHorizontal, direction, touchPoint);
            handled = true;
        }

        // - If previously scrolled view is no longer able to continue, dispatch
        // event to other views that could handle scrolling
        // -----------------------------------------------------------------------
        if (horizontalWell == null) {
            // Otherwise, wells are tried front to back, and the first to accept becomes
            // horizontalWell.
            for (ITouchEventWell well : wells) {
                if (well != null) {
                    handled = well.handleTouchAt(ITouchEventWell.TouchEventType.ScrollHorizontal, direction, touchPoint);

                    if (handled) {
                        horizontalWell = well;
                        break;
                    }
                }
            }
        }

        return handled;
    }

    /**
     * This method is called when scroll is started.<br/>
     * The method finds which view to send the scroll event to depending on
     * their index in the {@link #wells} array
     * and on the {@link ITouchEventWell#handleTouchAt} return.
     * 
     * @param distanceY The scroll distance
     * @param touchPoint The position of the finger on screen
     */
    public boolean dispatchVerticalScroll(float distanceY, Constants.Point2 touchPoint) {
        // - Reverse direction if necessary
        // -------------------------------------
        ITouchEventWell.TouchDirection direction = ITouchEventWell.TouchDirection.None;
        if (distanceY < 0) {
            direction = ITouchEventWell.TouchDirection.Bottom;
        } else if (distanceY > 0) {
            direction = ITouchEventWell.TouchDirection.Top;
        }

        // - Find which view can handle this vertical scroll
        // -----------------------------------------------
        verticalWell = null;

        // - Try to scroll the previously scrolled view
        // ---------------------------------------
        boolean handled = false;
        // Same reuse rule as in dispatchHorizontalScroll.
        if (horizontalWell != null) {
            verticalWell = horizontalWell;
            verticalWell.handleTouchAt(ITouchEventWell.TouchEventType.ScrollVertical, direction, touchPoint);
            handled = true;
        }

        // - If previously scrolled view is no longer able to continue, dispatch
        // event to other views that could handle scrolling
        // -----------------------------------------------------------------------
        if (verticalWell == null) {
            for (ITouchEventWell well : wells) {
                if (well != null) {
                    handled = well.handleTouchAt(ITouchEventWell.TouchEventType.ScrollVertical, direction, touchPoint);

                    if (handled) {
                        verticalWell = well;
                        break;
                    }
                }
            }
        }

        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        boolean handled;

        if (ignoreGestures)
            handled = true;
        else {
            // - Get touch point in screen coordinates
            // ----------------------------------
            Constants.Point2 touchPoint = toScreenPoint((int) e2.getX(), (int) e2.getY());

            // - Check if we're in a pending scroll direction detection.
            // ------------------------
            boolean verticalHandled = false;
            boolean horizontalHandled = false;
            // Wells are chosen once per gesture, and the dominant axis is dispatched first so it
            // gets first pick.
            if (pendingScrollDirection) {
                // - Reset horizontal & vertical wells
                // -----------------------------------------------------
                horizontalWell = null;
                verticalWell = null;

                // - Handle direction
                // --------------------------------------------
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    horizontalHandled = dispatchHorizontalScroll(distanceX, touchPoint);
                    verticalHandled = dispatchVerticalScroll(distanceY, touchPoint);
                } else {
                    verticalHandled = dispatchVerticalScroll(distanceY, touchPoint);
                    horizontalHandled = dispatchHorizontalScroll(distanceX, touchPoint);
                }

                // - Reset this flag until onUp
                // -------------------------------
                pendingScrollDirection = false;
            }

            // - Passdown scrolling event of each direction to their respective
            // views
            // -------------------------------------
            if (horizontalWell != null) {
                // A well that refuses the scroll triggers a new dispatch.
                horizontalHandled = horizontalWell.scrollHorizontally(e2, distanceX);

                if (horizontalHandled == false) {
                    horizontalHandled = dispatchHorizontalScroll(distanceX, touchPoint);
                }
            }

            if (verticalWell != null) {
                // For a horizontal PagedViewEventWell held in both fields, scrollVertically
                // returns false and the redispatch reuses it through horizontalWell. This repeats
                // on every scroll step.
                verticalHandled = verticalWell.scrollVertically(e2, distanceY);

                if (verticalHandled == false) {
                    verticalHandled = dispatchVerticalScroll(distanceY, touchPoint);
                }
            }

            handled = (verticalHandled || horizontalHandled);

        }

        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // A shared well receives one call, and a single well receives the call. With two different
        // wells or none, there is no fling and the method returns false.
        if (horizontalWell == verticalWell && horizontalWell != null) {
            horizontalWell.onFling(velocityX, velocityY);
        } else if (horizontalWell != null && verticalWell == null) {
            horizontalWell.onFling(velocityX, velocityY);
        } else if (horizontalWell == null && verticalWell != null) {
            verticalWell.onFling(velocityX, velocityY);
        } else
            return false;

        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Scaling reaches only a well that accepted the Scale event in onScaleBegin.
        return (scaleWell != null) ? scaleWell.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY()) : false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // - Dispatch event to respective view (base on Z order)
        // ------------------------------------
        for (ITouchEventWell well : wells) {
            if (well.handleTouchAt(ITouchEventWell.TouchEventType.Scale, ITouchEventWell.TouchDirection.None, toScreenPoint((int) detector.getFocusX(), (int) detector.getFocusY()))) {
                scaleWell = well;
                break;
            }
        }

        // Returning true keeps the scale gesture going even when no well accepted it.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // - Snap to nearest page
        // -----------------------------------------------
        if (scaleWell != null) {
            scaleWell.snapToNearestPage(ITouchEventWell.TouchEventType.Scale, ITouchEventWell.TouchDirection.None);
        }

        // - Reset scaleWell & ignore the following gestures until the next touch
        // -------------------------------
        scaleWell = null;
        // This blocks the scroll and tap callbacks until the last finger is lifted, so a finger
        // left down after a pinch neither scrolls nor taps.
        ignoreGestures = true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        for (ITouchEventWell well : wells) {
            if ((well != null) && (well.handleTouchAt(ITouchEventWell.TouchEventType.DoubleTap, ITouchEventWell.TouchDirection.None, toScreenPoint((int) e.getX(), (int) e.getY())))) {
                break;
            }
        }

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean handled = false;
        if (ignoreGestures) {
            return handled;
        }

        for (ITouchEventWell well : wells) {
            if (well != null) {
                // SingleTapUpConfirmed is separate from the SingleTapUp that onSingleTapUp sends
                // for the same tap. PagedViewEventWell returns false for it.
                handled = well.handleTouchAt(ITouchEventWell.TouchEventType.SingleTapUpConfirmed, ITouchEventWell.TouchDirection.None, toScreenPoint((int) event.getX(), (int) event.getY()));

                if (handled)
                    break;
            }
        }

        return handled;
    }

}
