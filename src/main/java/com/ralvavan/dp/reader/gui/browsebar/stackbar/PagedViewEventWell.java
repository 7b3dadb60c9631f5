package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

/**
 * A derived class of {@link PagedView} that connects touch related events.
 * 
 */
public class PagedViewEventWell extends PagedView implements ITouchEventWell {

    /**
     * Used to remember last event in order to determine if a scroll event is
     * allowed.
     */
    private TouchEventType lastEventType;

    /**
     * A boolean indicating if the scroll is lock or not.
     */
    protected boolean lockScroll = false;

    /**
     *
     * Default constructor. 
     * @param context the context of the paged view
     */
    public PagedViewEventWell(Context context) {
        super(context);

        // Set animation
        scrollAnimation = new AnimationMultiple();
        // Registers this view so each step of a fling animation reaches it.
        scrollAnimation.addAnimationMultipleListener(this);
        scrollAnimation.setAnimationEasing(Easing.PAGE_SCROLL);
    }

    /**
     * Set the lockScroll attribute.
     * 
     * @param lock
     *            if true it lock the scroll
     */
    public void setLockScroll(boolean lock) {
        lockScroll = lock;
    }

    /**
     * Touch events are not handled here, they are delivered through
     * {@link ITouchEventWell}.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves raw touches unconsumed. StackBar places a TouchEventDispatcher
        // over this view, and that dispatcher calls the ITouchEventWell methods instead.
        return false;
    }

    /**
     * {@inheritDoc ITouchEventWell}
     */
    @Override
    public boolean handleTouchAt(TouchEventType type, TouchDirection direction, Constants.Point2 absoluteCoord) {

        boolean handled = false;
        // - Check if touch event is under this view
        // ---------------------------------------------------
        int screen[] = new int[2];
        // absoluteCoord is in screen coordinates, so the bounds are built from the screen location
        // too. Rect.contains excludes the right and bottom edges.
        getLocationOnScreen(screen);
        Rect touchRegion = new Rect(screen[0], screen[1], screen[0] + getWidth(), screen[1] + getHeight());

        if (touchRegion.contains((int) absoluteCoord.x, (int) absoluteCoord.y) == false) {
            handled = false;
        } else {
            if (type == TouchEventType.OnDown) {
                // - Always handle ACTION_DOWN
                // ---------------------------------------
                if (scroller.isFinished() == false) {
                    // A new touch freezes any running scroll or fling animation at its current
                    // offset.
                    scroller.forceFinished(true);
                    scrollHandler.removeCallbacks(scrollRunnable);
                }
                // Stop animation
                if (scrollAnimation != null && scrollAnimation.isAnimationRunning()) {
                    scrollAnimation.stopAnimation();
                }
                // Returning false keeps the dispatcher offering OnDown to the remaining wells.
                handled = false;
            } else if (type == TouchEventType.ScrollHorizontal && orientation == HORIZONTAL) {
                // - Always handle ScrollHorizontal should reset mDirection
                // ---------------------------------------
                handled = true;
            } else if (type == TouchEventType.ScrollVertical && orientation == VERTICAL) {
                // - Always handle ScrollVertical should reset mDirection
                // ---------------------------------------
                handled = true;
            } else if (type == TouchEventType.SingleTapUp && onItemClickListener != null) {
                // - SingleTapUp event
                // ---------------------------------------
                int compareValue = (int) (orientation == HORIZONTAL ? absoluteCoord.x : absoluteCoord.y) - (orientation == HORIZONTAL ? screen[0] : screen[1]);
                int compareSize = orientation == HORIZONTAL ? getWidth() : getHeight();

                // The tapped item is the distance from the view's leading edge plus the scrolled
                // distance, divided by the page size. For example, with the view at screen x 100,
                // a tap at x 350, currentOffset -600 and pageSize 300: (250 + 600) / 300 = 2.83,
                // so item 2.
                compareValue = Math.abs(compareValue);
                compareValue += Math.abs(currentOffset);
                // A pageSize of -1 falls back to the view's width or height.
                compareSize = pageSize != -1 ? pageSize : compareSize;
                int index = (int) Math.floor((float) compareValue / compareSize);
                View child = itemViews.get(index);

                if (child != null) {
                    performItemClick(child, index);
                    handled = true;
                }
            } else {
                handled = false;
            }

            // - Save event type
            // -------------------------------
            lastEventType = type;

        }

        // lastEventType is recorded only for events inside this view.
        return handled;
    }

    /**
     * {@inheritDoc ITouchEventWell}
     */
    @Override
    public boolean snapToNearestPage(TouchEventType type, TouchDirection direction) {
        boolean handled = false;
        // Nothing snaps when the last recorded event is a Fling, because onFling picks its own
        // target page.
        if (lastEventType != TouchEventType.Fling) {
            if ((type == TouchEventType.ScrollHorizontal && orientation == HORIZONTAL) || (type == TouchEventType.ScrollVertical && orientation == VERTICAL)) {
                // - Set correct offset & scroll current page
                // ------------------------------------
                setOffset(currentOffset);

                // Offsets are 0 at the first page and grow more negative further on.
                // getPageOffset(itemCount - 1) is the lowest, and values outside that range go to
                // the nearest end.
                if (currentOffset > 0) {
                    // - Check if we're on the first page
                    // ---------------------------------------------
                    scrollToPage(0);
                    handled = true;
                } else if (currentOffset < getPageOffset(itemCount - 1)) {

                    // - Check if we're on the last page
                    // ---------------------------------------------
                    scrollToPage(itemCount - 1);
                    handled = true;
                } else {

                    // - Find correct page to display & display it
                    // ---------------------------------------------
                    scrollToPage(Math.round(Math.abs(currentOffset) / (float) pageSize));
                    // For example, currentOffset -650 with pageSize 300 gives 650 / 300 = 2.17,
                    // which rounds to page 2.
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * {@inheritDoc ITouchEventWell}
     */
    @Override
    public boolean onScale(float factor, float focusX, float focusY) {
        return false;
    }

    /**
     * Handle horizontal scroll.
     * 
     * @param e
     *            The event
     * @param distance
     *            The distance
     * @return True if the scroll has been handled
     */
    @Override
    public boolean scrollHorizontally(MotionEvent e, float distance) {
        boolean handled = false;

        if (orientation == HORIZONTAL) {

            // Despite its name, this is the new offset. GestureDetector gives distance as previous
            // minus current position, so subtracting it makes the content follow the finger.
            int direction = (currentOffset - (int) distance);
            // With lockScroll set, moves that would leave [getPageOffset(itemCount - 1), 0] are
            // dropped. When unlocked, the view may overshoot, and snapToNearestPage brings it back
            // to a page on release.
            if (!lockScroll || (direction <= 0 && direction >= getPageOffset(itemCount - 1))) {
                setOffset(direction);
                updateItems();
            }
            // This returns true even for a dropped move, so the dispatcher keeps this well as the
            // horizontal receiver.
            handled = true;
        }
        return handled;
    }

    /**
     * {@inheritDoc ITouchEventWell}
     */
    @Override
    public boolean scrollVertically(MotionEvent e, float distance) {
        boolean handled = true;
        if (orientation == VERTICAL) {
            int direction = (currentOffset - (int) distance);

            // Same range rule as scrollHorizontally, for the vertical orientation.
            if (!lockScroll || (direction <= 0 && direction >= getPageOffset(itemCount - 1))) {
                setOffset(direction);
                updateItems();
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * {@inheritDoc ITouchEventWell}
     */
    @Override
    public boolean onFling(float velocityX, float velocityY) {

        int velocity = (int) (orientation == HORIZONTAL ? velocityX : velocityY);
        int direction = velocity < 0 ? -1 : 1;
        float newLocation = currentOffset;
        // The throw grows with the square of the velocity and keeps its sign: v * v / 2400 / 3.
        // For example, currentOffset -300 and velocity -2400 give 2400 * 2400 / 2400 / 3 = 800, so
        // -1100.
        newLocation = (((velocity / 2400f) * velocity) / 3.0f) * direction + newLocation;

        // The target is clamped to [getPageOffset(itemCount - 1), 0] before a page is chosen.
        newLocation = newLocation > 0 ? 0 : newLocation;
        newLocation = newLocation < getPageOffset(itemCount - 1) ? getPageOffset(itemCount - 1) : newLocation;

        // With pageSize 300, -1100 rounds to page 4, which is then limited to the last index.
        int index = Math.round(Math.abs(newLocation) / (float) pageSize);
        index = index < 0 ? 0 : index;
        index = index > itemCount - 1 ? itemCount - 1 : index;

        // The animation always ends exactly on a page boundary.
        newLocation = -(index * pageSize);

        // The scroller and the previous animation are stopped, so only the new 1000 ms animation
        // moves the offset.
        if (scroller.isFinished() == false) {
            scroller.forceFinished(true);
            scrollHandler.removeCallbacks(scrollRunnable);
        }

        // Stop animation
        if (scrollAnimation != null && scrollAnimation.isAnimationRunning()) {
            scrollAnimation.stopAnimation();
        }

        // Start animation
        scrollAnimation.startAnimation(currentOffset, newLocation, 1000);

        return true;
    }
}
