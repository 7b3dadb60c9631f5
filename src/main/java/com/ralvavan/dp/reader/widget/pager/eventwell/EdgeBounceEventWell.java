/*
 * Adds edge bounce to a pager layout on top of ElasticEventWell's delegation. Drag steps that end
 * at or past the first or last edge move the layout, at half size when it is already beyond that
 * edge. On release, the layout scrolls back to the first or last screen. When a bounce starts,
 * recordTouchTime stamps the time and sets bounceTriggered, so the next onScroll is swallowed.
 * onGestureAt drops the flag once the inherited logic has reset lastTouchTime to -1, and
 * onGestureEnd drops it when a matching scroll or a fling ends. isReversed flips every sign
 * comparison.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * This event well implements ability for a layout to bounce on edges.
 * For that we use ElasticEventWell as a decorator for any PagerLayoutEventWell.
 */
public class EdgeBounceEventWell extends ElasticEventWell {

    // flag set to true when a bounce has been started, the next scroll
    // notification is then skipped and the flag reset.
    private boolean bounceTriggered = false;

    /**
     * elasticEnabled stays false with this constructor, so the inherited time checks in
     * onGestureAt never run.
     */
    public EdgeBounceEventWell(PagerLayoutEventWell delegate) {
        super(delegate);
    }

    public EdgeBounceEventWell(PagerLayoutEventWell delegate, boolean elasticEnabled) {
        super(delegate, elasticEnabled);
    }

    /**
     * Ties the skip flag to the timestamp that the inherited onGestureAt reads to expire elastic
     * handling after 700 or 2000 ms.
     */
    @Override
    protected void recordTouchTime() {
        super.recordTouchTime();
        bounceTriggered = true;
    }


    @Override
    public boolean onGestureAt(GestureType gesture, Direction direction, Constants.Point2 point2) {
        // we have to reset last received event, if through superclass we haven't detected any event.
        boolean processed = super.onGestureAt(gesture, direction, point2);
        // lastTouchTime is -1 when no bounce was recorded, after the delegate handled a direction
        // change, or when elastic handling saw more than 700 ms pass since the bounce; for
        // example, a gesture 800 ms after a bounce clears the flag.
        if (lastTouchTime == -1) {
            bounceTriggered = false;
        }
        return processed;
    }

    @Override
    public boolean onGestureEnd(GestureType gesture, Direction direction) {

        // Precedence groups this as (scrolledHorizontally and ScrollHorizontal) or
        // (scrolledVertically and ScrollVertical) or Fling. The flag is cleared before super runs,
        // because super resets those scrolled flags and may call bounceBack, which arms the flag
        // again for the bounce it starts.
        if (scrolledHorizontally && gesture == GestureType.ScrollHorizontal || (scrolledVertically && gesture == GestureType.ScrollVertical) || gesture == GestureType.Fling) {
            bounceTriggered = false;
        }

        return super.onGestureEnd(gesture, direction);

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        boolean processed = false;
        // When armed, this swallows exactly one call, which returns false. Otherwise the inherited
        // path forwards to the delegate with null events.
        if (!bounceTriggered) {
            processed = super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            bounceTriggered = false;
        }
        return processed;
    }

    // -----------------------------------------------------------------------
    // BOUNCEBACK METHODS
    // -----------------------------------------------------------------------

    /**
     * Bounce back horizontally.
     */
    protected void bounceHorizontal() {

        boolean doBounce = false;

        int currentFrame = pagerLayout.getCurrentScreen();
        // Screens are indexed by child view, so 5 children give lastFrame 4.
        int lastFrame = pagerLayout.getChildCount() - 1;

        // Not reversed: overscroll at the start is negative scrollX, and at the end it is scrollX
        // above scrollBounds.right. Reversed: both comparisons flip.
        if (!pagerLayout.isReversed()) {
            // Example: on screen 0 with scrollX -40, the layout scrolls back to screen 0 and a
            // bounce is recorded; at scrollX 0 nothing happens.
            if (currentFrame == 0 && pagerLayout.getScrollX() < 0) {
                // restore to start
                doBounce = true;
                pagerLayout.scrollToScreen(this, 0, 1500L);
            } else if (currentFrame == lastFrame && pagerLayout.getScrollX() > scrollBounds.right) {
                // restore to right limit
                doBounce = true;
                pagerLayout.scrollToScreen(this, lastFrame, 1500L);
            }
        } else {
            if (currentFrame == 0 && pagerLayout.getScrollX() > 0) {
                // restore to start
                doBounce = true;
                pagerLayout.scrollToScreen(this, 0, 1500L);
            } else if (currentFrame == lastFrame && pagerLayout.getScrollX() < scrollBounds.right) {
                // restore to end limit
                doBounce = true;
                pagerLayout.scrollToScreen(this, lastFrame, 1500L);
            }
        }


        // Recording only after a scroll back started keeps onScroll from swallowing a notification
        // when nothing bounced.
        if (doBounce) {
            recordTouchTime();
        }

    }

    /**
     * Bounce back vertically.
     */
    protected void bounceVertical() {

        boolean doBounce = false;

        // Same edge rules as bounceHorizontal, using scrollY and scrollBounds.bottom.
        int currentFrame = pagerLayout.getCurrentScreen();
        int lastFrame = pagerLayout.getChildCount() - 1;

        if (!pagerLayout.isReversed()) {
            if (currentFrame == 0 && pagerLayout.getScrollY() < 0) {
                doBounce = true;
                pagerLayout.scrollToScreen(this, 0, 1500L);
            } else if (currentFrame == lastFrame && pagerLayout.getScrollY() > scrollBounds.bottom) {
                doBounce = true;
                pagerLayout.scrollToScreen(this, lastFrame, 1500L);
            }
        } else {
            // inverted
            if (currentFrame == 0 && pagerLayout.getScrollY() > 0) {
                doBounce = true;
                pagerLayout.scrollToScreen(this, 0, 1500L);
            } else if (currentFrame == lastFrame && pagerLayout.getScrollY() < scrollBounds.bottom) {
                doBounce = true;
                pagerLayout.scrollToScreen(this, lastFrame, 1500L);
            }
        }

        if (doBounce) {
            recordTouchTime();
        }

    }


    @Override
    public boolean onGestureCancel(GestureType event, Direction direction) {

        // check edges against the scroll bounds extended by one layout size
        // on each side.

        scrollBounds = pagerLayout.getScrollBounds();

        // Reversed layouts get negative margins, so the rect below starts at a positive left.
        int sign = 1;
        if (pagerLayout.isReversed()) {
            sign = -1;
        }

        int overscrollY = pagerLayout.getHeight() * sign;
        // Example, not reversed, width 1000, scrollBounds.right 3000: the rect spans x from -1000
        // to 4000, one layout width beyond each end.
        int overscrollX = sign * pagerLayout.getWidth();

        // create a rect fitting overscroll area.
        Rect overscrollBounds = new Rect(-overscrollX, -overscrollY, overscrollX + scrollBounds.right, overscrollY + scrollBounds.bottom);
        // Unlike the inherited onGestureCancel, this consults no TouchFilter; only the edge test
        // decides.
        return isEdgeReached(event, direction, overscrollBounds);
    }

    @Override
    public void updateScrollBounds() {
        // Called by the inherited onGestureAt after a scroll gesture passes onGestureCancel.
        scrollBounds = pagerLayout.getScrollBounds();
    }

    // -----------------------------------------------------------------
    // SCROLL REDIRECTIONS
    // -----------------------------------------------------------------

    @Override
    public boolean scrollHorizontally(MotionEvent event, int distanceX) {
        // Example, not reversed, right 3000: at scrollX 2990 a step of 20 ends at 3010 and scrolls
        // 20; at scrollX 3010 the same step becomes 10. A step from 500 to 520 stays inside, moves
        // nothing, and still returns true.
        int scrollX = pagerLayout.getScrollX();

        if (!pagerLayout.isReversed()) {
            if ((scrollX + distanceX) <= 0 || (scrollX + distanceX) >= scrollBounds.right) {
                float elasticDiff = distanceX;
                if ((distanceX < 0 && scrollX <= 0) ||
                        (distanceX > 0 && scrollX >= scrollBounds.right)) {
                    // The int cast truncates toward zero: 15 halves to 7.5 and scrolls 7, and -15
                    // scrolls -7.
                    elasticDiff /= 2;
                }
                pagerLayout.scrollBy((int) elasticDiff, 0);
            }
        } else {
            // Reversed: the edges are still 0 and scrollBounds.right with the comparisons flipped,
            // and halving applies when the layout is already beyond an edge and moving further
            // out.
            if ((scrollX + distanceX) >= 0 || (scrollX + distanceX) <= scrollBounds.right) {
                float elasticDiff = distanceX;
                if ((distanceX > 0 && scrollX >= 0) ||
                        (distanceX < 0 && scrollX <= scrollBounds.right)) {
                    elasticDiff /= 2;
                }
                pagerLayout.scrollBy((int) elasticDiff, 0);
            }
        }
        // Always true, so the inherited onHorizontalScroll reports the step as handled and never
        // calls bounceBack for it.
        return true;
    }

    @Override
    public boolean scrollVertically(MotionEvent event, int distanceY) {
        int scrollY = pagerLayout.getScrollY();

        if (!pagerLayout.isReversed()) {
            // Same rules as scrollHorizontally on the y axis, with scrollBounds.bottom as the far
            // edge.
            if ((scrollY + distanceY) <= 0 || (scrollY + distanceY) >= scrollBounds.bottom) {
                float elasticDiff = distanceY;
                if ((distanceY < 0 && scrollY <= 0) ||
                        (distanceY > 0 && scrollY >= scrollBounds.bottom)) {
                    elasticDiff /= 2;
                }
                pagerLayout.scrollBy(0, (int) elasticDiff);
            }
        } else {
            if ((scrollY + distanceY) >= 0 || (scrollY + distanceY) <= scrollBounds.bottom) {
                float elasticDiff = distanceY;
                if ((distanceY > 0 && scrollY >= 0) ||
                        (distanceY < 0 && scrollY <= scrollBounds.bottom)) {
                    elasticDiff /= 2;
                }
                pagerLayout.scrollBy(0, (int) elasticDiff);
            }
        }

        return true;
    }

    /**
     * An orientation other than 0 or 1 bounces in neither axis.
     */
    @Override
    public void bounceBack() {
        // orientation 0: horizontal
        if (pagerLayout.getOrientation() == 0) {
            // bounce event
            bounceHorizontal();
        }

        // orientation 1: vertical
        if (pagerLayout.getOrientation() == 1) {
            // bounce mechanism for vertical layout.
            bounceVertical();
        }
    }
}
