package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.SafeHandler;

/**
 * This ITouchEventWell works like a proxy: events are forwarded to a delegate
 * event well unless this well handles them itself.
 */
public abstract class ElasticEventWell extends PagerLayoutEventWell {

    /**
     * Store the ITouchEventWell.Direction of the last consumed event.
     */
    protected Direction lastDirection = Direction.None;

    protected Handler handler = SafeHandler.getInstance().createHandler();

    /**
     * Last touched time, -1 if none.
     */
    protected long lastTouchTime = -1;

    /**
     * Delegate ITouchWell
     */
    private PagerLayoutEventWell delegate;

    /**
     * Elastic mode for this event
     */
    protected boolean elasticEnabled;

    /**
     * Elastic modes.
     */
    public enum ElasticMode {

        NONE,

        ELLASTIC,

        ELLASTICONCE
    }

    /**
     * Builds a well forwarding events to the given delegate.
     */
    public ElasticEventWell(PagerLayoutEventWell delegate) {
        // The delegate must be non-null and supplies this well's layout. Elastic mode is false
        // with this constructor.
        super(delegate.getPagerLayout());
        this.delegate = delegate;
    }

    /**
     * Constructor of the ElasticEventWell
     *
     * @param delegate       delegate for this ElasticEventWell instance
     * @param elasticEnabled Elastic mode when user instanciate this ElasticEventWell
     */
    public ElasticEventWell(PagerLayoutEventWell delegate, boolean elasticEnabled) {
        super(delegate.getPagerLayout());
        this.elasticEnabled = elasticEnabled;
        this.delegate = delegate;
    }

    /**
     * Records the current time as the last touch time.
     */
    protected void recordTouchTime() {
        lastTouchTime = SystemClock.elapsedRealtime();
    }


    @Override
    public ViewGroup getContainerView() {
        return delegate.getContainerView();
    }

    @Override
    public AVEDocument.NavigationModeType getNavigationMode() {
        return delegate.getNavigationMode();
    }

    /**
     * Forwards to the delegate ITouchWell.
     *
     * @param point2 Position to analyze
     * @return the delegate's result.
     */
    @Override
    public boolean hitTest(Constants.Point2 point2) {
        return delegate.hitTest(point2);
    }

    @Override
    public boolean onGestureAt(GestureType gesture, Direction direction, Constants.Point2 point2) {
        // The delegate gets the first chance; this well's own logic runs only if the delegate
        // declines.
        boolean processed = delegate.onGestureAt(gesture, direction, point2);
        if (processed) {
            // The touch timer is reset only on a direction change of an event the delegate
            // handled.
            if (lastDirection != direction) {
                // direction changed, reset the touch time.
                lastDirection = direction;
                lastTouchTime = -1;
            }
        }
        if (!processed) {
            // not handled by the delegate, let the super method decide.
            processed = super.onGestureAt(gesture, direction, point2);
            if (processed) {
                if (elasticEnabled) {
                    // A value of -1 fails this test, so no timing applies until a bounce records a
                    // time. Examples: 1000 ms since then clears the scroll flags and declines the
                    // event; 2500 ms only resets the timer; 700 ms or less keeps the event.
                    if (lastTouchTime > 0) {
                        long pastTime = SystemClock.elapsedRealtime() - lastTouchTime;
                        if (pastTime > 2000) {
                            lastTouchTime = -1;
                        } else if (pastTime > 700) {
                            scrolledHorizontally = false;
                            scrolledVertically = false;
                            lastTouchTime = -1;
                            processed = false;
                        }
                    }
                }
            }// end consume by well.
        }
        return processed;
    }

    @Override
    public boolean onGestureEnd(GestureType gesture, Direction direction) {
        boolean processed = false;
        // && binds tighter than ||, so gestures committed on this well's axis go to super and
        // everything else to the delegate.
        if (scrolledHorizontally && gesture == GestureType.ScrollHorizontal || (scrolledVertically && gesture == GestureType.ScrollVertical)) {
            processed = super.onGestureEnd(gesture, direction);
        } else {
            processed = delegate.onGestureEnd(gesture, direction);
        }
        return processed;
    }

    @Override
    public DispatchResult onScale(float focusX, float focusY, float scaleFactor) {
        return delegate.onScale(focusX, focusY, scaleFactor);
    }

    @Override
    public DispatchResult onHorizontalScroll(MotionEvent event, float distanceX) {

        DispatchResult processed = DispatchResult.NotHandled;
        // Scrolls reach this well only after consumeTouchState set the flag for that axis.
        if (scrolledHorizontally) {
            processed = super.onHorizontalScroll(event, distanceX);
        } else {
            processed = delegate.onHorizontalScroll(event, distanceX);
        }
        return processed;
    }

    @Override
    public DispatchResult onVerticalScroll(MotionEvent event, float distanceY) {
        DispatchResult processed = DispatchResult.NotHandled;
        if (scrolledVertically) {
            processed = super.onVerticalScroll(event, distanceY);
        } else {
            processed = delegate.onVerticalScroll(event, distanceY);
        }
        return processed;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Motion events are not forwarded; the delegate receives null for both and only the
        // distances.
        return delegate.onScroll(null, null, distanceX, distanceY);
    }
}
