package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.utils.DeviceUtils;

/**
 * This class implements TouchEventWell interface for a PagerLayout and
 * handles its scroll, tap and edge detection.
 * <p/>
 * Orientation values used here: 0 is horizontal, 1 is vertical.
 */
public abstract class PagerLayoutEventWell implements ITouchEventWell {

    /**
     * These actions are posted to the layout's message queue, so they run after the current touch
     * dispatch, not inside it.
     */
    private Runnable doubleTapAction;
    private Runnable singleTapAction;

    /**
     * Layout using this event well.
     */
    protected PagerLayout pagerLayout;

    /**
     * Scroll bounds of the layout.
     */
    protected Rect scrollBounds = new Rect();

    /**
     * true if the current gesture scrolled Layout horizontally
     */
    protected boolean scrolledHorizontally;

    /**
     * true if the current gesture scrolled Layout vertically
     */
    protected boolean scrolledVertically;

    /**
     * true if this event well can process events.
     */
    private boolean enabled;

    /**
     * Build an event well without any action associated.
     * 
     * @param pagerLayout
     *            layout associated to this very event well.
     */
    public PagerLayoutEventWell(PagerLayout pagerLayout) {
        this.pagerLayout = pagerLayout;
        enabled = true;
    }

    public PagerLayout getPagerLayout() {
        return pagerLayout;
    }

    /**
     * Installs an action to perform when double tap event has occurred. This
     * event is forwarded to other event wells if no action is attached.
     * 
     * @param action
     *            action to perform
     */
    public void setDoubleTapAction(Runnable action) {
        doubleTapAction = action;
    }

    /**
     * Installs an action to perform on single tap confirmed event.
     * 
     * @param action
     *            action to perform on receive of single tap confirmed event.
     */
    public void setSingleTapAction(Runnable action) {
        singleTapAction = action;
    }

    @Override
    public boolean hitTest(Constants.Point2 point2) {
        // Every point is accepted, so this well claims the whole touch area.
        return true;
    }

    @Override
    public boolean onGestureAt(GestureType gesture, Direction direction, Constants.Point2 point) {

        boolean processed = false;

        // With no layout, no gesture is ever processed.
        if (pagerLayout == null) {
            return false;
        }

        boolean zoomStarted = false;

        // ignore the gesture while the current layout container is animating.
        if (pagerLayout instanceof Pager) {
            Pager pager = (Pager) pagerLayout;
            ILayoutPager layoutPager = pager.getCurrentLayoutPager();

            if (layoutPager != null && layoutPager.getLayoutContainer() != null) {
                LayoutContainer container = layoutPager.getLayoutContainer();

                INavigationManager navigationManager = container.getNavigationManager();
                LayoutContainerAnimManager animationsManager = container.getAnimationsManager();

                // The gesture is ignored while the navigation manager animates and it is either
                // locked or the container's animations manager is also animating. The method then
                // returns false.
                if(navigationManager != null && navigationManager.isNavigating() && (navigationManager.isLocked() || (animationsManager != null && animationsManager.isAnimating())))
                    zoomStarted = true;
            }
        }


        if (!zoomStarted) {
            // This refresh must come before resetTouchState, whose edge check reads this field.
            scrollBounds = pagerLayout.getScrollBounds();

            // -----------------------------------------------------------------------
            // SCROLL HANDLING
            // -----------------------------------------------------------------------

            // handle scrolls matching the orientation of the layout.

            if ((gesture == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0)
                    || (gesture == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1)) {

                // These flags stay set until onGestureEnd receives a scroll gesture and clears
                // both.
                if (gesture == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0) {
                    scrolledHorizontally = true;
                }
                if (gesture == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1) {
                    scrolledVertically = true;
                }

                if (gesture == GestureType.ScrollHorizontal || gesture == GestureType.ScrollVertical) {
                    // A matching scroll is claimed only when the filter and the edge check both
                    // pass; the bounds are then updated.
                    if (onGestureCancel(gesture, direction)) {
                        updateScrollBounds();
                        processed = true;
                    }
                }

            }

            // Once one axis is committed, a scroll on the other axis is swallowed so no other well
            // receives it.
            if ((gesture == GestureType.ScrollHorizontal && scrolledVertically)
                    || (gesture == GestureType.ScrollVertical && scrolledHorizontally)) {
                // we already scrolled in the other direction, do not propagate
                // the scroll.
                processed = true;
            }

            // Taps are consumed only when an action is installed; otherwise processed stays false
            // and the tap is passed on.
            if (gesture == GestureType.DoubleTap && doubleTapAction != null) {
                pagerLayout.post(doubleTapAction);
                processed = true;
            }

            if (gesture == GestureType.SingleTapUpConfirmed && singleTapAction != null) {
                pagerLayout.post(singleTapAction);
                processed = true;
            }

        } // end zoomStarted

        return processed;
    }

    @Override
    public boolean onGestureEnd(GestureType gesture, Direction direction) {

        boolean processed = false;

        if (pagerLayout == null) {
            return false;
        }

        // Only a horizontal scroll end notifies scroll-end listeners; a vertical end only bounces
        // back.
        if (gesture == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0) {
            // perform scroll end event
            pagerLayout.notifyScrollEnd(this, pagerLayout.getCurrentScreen());
            bounceBack();
            processed = true;
        }

        if (gesture == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1) {
            bounceBack();
            processed = true;
        }

        // Both flags are cleared at the end of any scroll gesture, even if its axis did not match
        // the orientation.
        if (gesture == GestureType.ScrollHorizontal || gesture == GestureType.ScrollVertical) {
            scrolledHorizontally = false;
            scrolledVertically = false;
        }

        return processed;
    }

    @Override
    public DispatchResult onScale(float focusX, float focusY, float scaleFactor) {
        // caution, in this implementation, we just let it not-consumed
        // by this Well which basically ignores the gesture
        return DispatchResult.NotHandled;
    }

    @Override
    public DispatchResult onHorizontalScroll(MotionEvent event, float distanceX) {

        boolean scrolled = false;
        // The float distance is cast toward zero, so 2.7 becomes 2 and -0.9 becomes 0.
        if (pagerLayout.canScroll(this, pagerLayout.getCurrentScreen(), distanceX)) {
            if (pagerLayout.getOrientation() == 0 && enabled) {
                scrolled = scrollHorizontally(event, (int) distanceX);

                // the event was not consumed, reset the scroller to target the layout.

                if (!scrolled) {
                    // Nothing moved, so the layout is settled back onto a screen.
                    bounceBack();
                }
            }
        }
        return (scrolled) ? DispatchResult.Handled : DispatchResult.DispatchNotHandled;
    }

    public abstract boolean scrollHorizontally(MotionEvent event, int distanceX);

    @Override
    public DispatchResult onVerticalScroll(MotionEvent event, float distanceY) {

        boolean scrolled = false;
        // Unlike the horizontal path, no canScroll check comes before the vertical scroll.
        if (pagerLayout.getOrientation() == 1 && enabled) {
            scrolled = scrollVertically(event, (int) distanceY);
            if (!scrolled) {
                bounceBack();
            }
        }
        return (scrolled) ? DispatchResult.Handled : DispatchResult.DispatchNotHandled;
    }

    public abstract boolean scrollVertically(MotionEvent event, int distanceY);

    /**
     * Flings are taken on release by the event wells that scroll the pages.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // only notify scroll.
        pagerLayout.notifyScroll(this, pagerLayout.getCurrentScreen(), distanceX, distanceY);

        // The scroll is only reported to listeners; returning false leaves it unconsumed.
        return false;
    }

    /**
     * Indicates whether or not edge of the layout has been reached in given
     * direction.
     *
     * @param event     type of event triggered: can be scrollHorizontal or
     *                  scrollVertical
     * @param direction direction in which event occurred
     * @param bounds    scroll bounds to use for check
     * @return true if we are at border of scroll area in the direction asked,
     * false else.
     */
    public boolean isEdgeReached(GestureType event, Direction direction, Rect bounds) {

        boolean reached = false;
        int left = pagerLayout.getScrollX();
        int top = pagerLayout.getScrollY();

        boolean circular = pagerLayout.isCircular();
        int parentLeft[] = new int[2];
        // Despite its name, this holds the on-screen x in [0] and y in [1].
        pagerLayout.getLocationOnScreen(parentLeft);

        Point displaySize = DeviceUtils.getDisplaySize(pagerLayout.getContext());

        // Null bounds fall back to the layout's current scroll bounds.
        if (bounds == null) {
            bounds = pagerLayout.getScrollBounds();
        }

        // Using the screen location and display size, we also handle the case
        // where the layout is only partially on the screen.
        if (!pagerLayout.isReversed()) {
            if (pagerLayout.getOrientation() == 1) {
                if (event == GestureType.ScrollVertical) {
                    if (direction == Direction.Top) {
                        if (top < bounds.bottom) {
                            // do not link if scrolling on a non circular layout and at
                            // top on screen and layout is smaller or same size as screen.
                            if (circular || (displaySize.y >= pagerLayout.getHeight() || displaySize.y + 2 >= pagerLayout.getHeight() + parentLeft[1])) {
                                reached = true;
                            }
                        }
                    } else if (direction == Direction.Bottom) {
                        if (top > bounds.top) {
                            // do not link if scrolling on a non circular layout and
                            // the layout starts above the screen.
                            if (circular || parentLeft[1] >= 0) {
                                reached = true;
                            }
                        }
                    }
                }
            } else {
                if (event == GestureType.ScrollHorizontal) {
                    if (direction == Direction.Left) {
                        if (left < bounds.right) {
                            // Same test on the x axis with 1 px of slack.
                            if (circular || (displaySize.x >= pagerLayout.getWidth() || displaySize.x + 1 >= pagerLayout.getWidth() + parentLeft[0])) {
                                reached = true;
                            }
                        }
                    } else if (direction == Direction.Right) {
                        if (left > bounds.left) {
                            // do not link if scrolling on a non circular layout and
                            // the layout starts left of the screen.
                            if (circular || parentLeft[0] >= 0) {
                                reached = true;
                            }
                        }
                    }
                }
            }
        } else {
            // In reversed layouts the compared bound sides swap, and neither the circular flag nor
            // the screen position is checked.
            if (pagerLayout.getOrientation() == 1) {
                if (event == GestureType.ScrollVertical) {
                    if (direction == Direction.Top) {
                        if (top < bounds.top) {
                            reached = true;
                        }
                    } else if (direction == Direction.Bottom) {
                        if (top > bounds.bottom) {
                            reached = true;
                        }
                    }
                }
            } else {
                if (event == GestureType.ScrollHorizontal) {
                    if (direction == Direction.Left) {
                        if (left < bounds.left) {
                            reached = true;
                        }
                    } else if (direction == Direction.Right) {
                        if (left > bounds.right) {
                            reached = true;
                        }
                    }
                }
            }
        }
        return reached;
    }

    @Override
    public boolean onGestureCancel(GestureType event, Direction direction) {
        // default implementation: filter first, then check the edges.
        boolean valid = true;
        // The filter runs first; when it rejects, the edge check is skipped by short-circuit.
        Rect scrollBounds = this.scrollBounds;
        if (filter != null) {
            valid = filter.accept(pagerLayout, event, direction);
        }
        valid = valid && isEdgeReached(event, direction, scrollBounds);
        return valid;
    }

    /**
     * Optional; when null, every event goes straight to the edge check.
     */
    private TouchFilter filter;

    public void setFilter(TouchFilter filter) {
        this.filter = filter;
    }

    /**
     * Filter for scroll events, used to prevent some scrolls from going in a
     * given direction.
     */
    public interface TouchFilter {

        /**
         * @param caller    caller of the filter.
         * @param gesture   gestureType of this event.
         * @param direction direction of this event.
         * @return true if event should be otherwise processed by caller, false else.
         */
        boolean accept(PagerLayout caller, GestureType gesture, Direction direction);
    }

    /**
     * Returns the container view relative to this ITouchEventWell
     */
    public abstract ViewGroup getContainerView();

    /**
     * Returns the navigation mode associated to this pagerEventWell
     */
    public abstract AVEDocument.NavigationModeType getNavigationMode();

    /**
     * "Bounce back" layout (go to first or last frame if necessary)
     */
    public abstract void bounceBack();

    /**
     * Updates scroll bounds.
     */
    public abstract void updateScrollBounds();
}
