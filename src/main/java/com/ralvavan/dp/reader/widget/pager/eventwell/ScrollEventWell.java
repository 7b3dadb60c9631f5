/*
 * Drives drag-to-page navigation for a PagerLayout. scrollHorizontally and scrollVertically take
 * per-event deltas, keep a running offset for the gesture, scroll the layout within its content
 * bounds and mark the neighbouring screen as the temporary next screen. bounceBack then picks the
 * target screen from that offset and the fling velocity and snaps to it. The offsets, first deltas
 * and direction flag outlive each call and are zeroed only in onGestureCancel, so that reset must
 * come after bounceBack, which reads them; tracking is set by movement and cleared by bounceBack.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class ScrollEventWell extends PagerLayoutEventWell {

    /**
     * Horizontal drag offset accumulated since the gesture started.
     */
    private int horizontalOffset = 0;
    /**
     * Whether the latest move went against the first direction of the gesture.
     */
    private boolean directionChanged = false;
    /**
     * First horizontal delta of the gesture.
     */
    private int horizontalStart = 0;


    /**
     * Vertical counterparts of horizontalOffset and horizontalStart, updated by scrollVertically
     * and read by bounceBack when the layout is vertical.
     */
    private int verticalOffset = 0;
    private int verticalStart = 0;

    // 1 while a drag is being tracked, 0 otherwise
    protected int tracking = 0;

    public ScrollEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);
        pagerLayout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public AVEDocument.NavigationModeType getNavigationMode() {
        // Reported as SCROLL even when the factory built this handler for SWIPE, TAB or
        // TAB_OVERLAY.
        return AVEDocument.NavigationModeType.SCROLL;
    }

    @Override
    public ViewGroup getContainerView() {
        return pagerLayout;
    }

    /**
     * Stops a running scroller animation before the bounds are used again.
     */
    @Override
    public void updateScrollBounds() {
        // stop any current scrolling
        if (!pagerLayout.getScroller().isFinished()) {
            pagerLayout.abortScrolling();
        }
        // Ends at 0 when the abort finished the scroller, so a later bounceBack does nothing until
        // a new nonzero move sets tracking again.
        tracking = pagerLayout.getScroller().isFinished() ? 0 : 1;
    }


    @Override
    public boolean scrollHorizontally(MotionEvent event, int dx) {
        pagerLayout.trackMovement(event);

        // The first nonzero delta fixes the gesture's starting direction. A zero delta leaves it
        // unset, so the next call tries again.
        if (horizontalStart == 0) {
            horizontalStart = dx;
        }

        // Any nonzero movement turns tracking on; the scroll below and bounceBack both require it.
        if(dx != 0) {
            tracking = 1;
        }

        // Handle gesture direction change
        int deltaAbsOld = Math.abs(horizontalOffset);
        int deltaAbsNew = Math.abs(dx);
        int deltaAbsFirst = Math.abs(horizontalStart);

        // Scroll
        int scrollDelta;
        // True only when the stored offset and dx have strictly opposite signs, e.g. offset 30 and
        // dx -5. A zero on either side counts as no reversal. This local hides the field of the
        // same name, which is set at the end of the method.
        boolean directionChanged = (horizontalOffset > 0 || dx > 0) && (horizontalOffset < 0 || dx < 0);
        // Same direction: dx is added to the offset and scrolled in full.
        if (!directionChanged) {
            horizontalOffset = horizontalOffset + dx;
            scrollDelta = dx;
        }
        else {
            // The reversal is smaller than the offset, so the offset shrinks toward zero but keeps
            // its sign while the layout still scrolls by dx. Example: offset 30 with dx -5 gives
            // (30 - 5) * (30 / 30) = 25.
            if (deltaAbsOld > deltaAbsNew) {
                // if we are in the opposite direction, but we are not compensated yet
                if (horizontalOffset != 0)
                    horizontalOffset = (deltaAbsOld - deltaAbsNew) * (horizontalOffset / deltaAbsOld);
                scrollDelta = dx;
            }
            else {
                // if we come back to our gesture direction, we update the offset. It avoids accumulation
                scrollDelta = dx / deltaAbsNew * deltaAbsOld;
                // The reversal covers the whole offset. scrollDelta above is dx's sign times the
                // old offset size, so the offset lands on zero. Example: offset 10 with dx -25
                // gives scrollDelta -10 and offset 0, and the other 15 pixels are dropped.
                horizontalOffset = horizontalOffset + scrollDelta;
            }
        }

        // Without tracking, only the offset bookkeeping above runs and the layout does not move.
        if (tracking == 1) {
            int scrollX = pagerLayout.getScrollX();
            // Stays -1 when there is no neighbour in the drag direction, as at the first or last
            // child or with a zero offset.
            int tmpNextScreen = -1;
            int nIdx = pagerLayout.getCurrentScreen();
            // Normal order: a negative offset points to the previous screen and a positive one to
            // the next. Content lies at scroll positions from 0 upward.
            if (!pagerLayout.isReversed()) {
                if (horizontalOffset < 0) {
                    // moving to the left, we prefetch the previous screen
                    if (nIdx > 0) {
                        tmpNextScreen = nIdx - 1;
                    }
                }
                else if (horizontalOffset > 0) {
                    // moving to the right, we prefetch the next screen
                    if (nIdx < pagerLayout.getChildCount() - 1) {
                        tmpNextScreen = nIdx + 1;
                    }
                }

                if (tmpNextScreen >= 0) {
                    pagerLayout.setTmpNextScreen(tmpNextScreen);
                }

                // Scrolling back is clamped so scrollX never drops below 0. Example: scrollX 40
                // with scrollDelta -100 scrolls by -40.
                if (scrollDelta < 0) {
                    if (scrollX > 0) {
                        int scrollX1 = Math.max(-scrollX, scrollDelta);
                        pagerLayout.scrollBy(scrollX1, 0);
                    }
                }
                else if (scrollDelta > 0) {
                    // The room to the right is the last child's right edge minus the visible right
                    // edge, so at least one child is assumed. Example: an edge at 3000 with
                    // scrollX 1800 and width 1080 leaves 120, so a delta of 200 scrolls only 120.
                    final int availableToScroll = pagerLayout.getChildAt(pagerLayout.getChildCount() - 1).getRight() - scrollX - pagerLayout.getWidth();
                    if (availableToScroll > 0) {
                        int scrollX1 = Math.min(availableToScroll, scrollDelta);
                        pagerLayout.scrollBy(scrollX1, 0);
                    }
                }
            }
            else {
                // Reversed order mirrors the signs: a positive offset points to the previous
                // screen, and content lies at negative scroll positions.
                if (horizontalOffset > 0) {
                    // moving to the left, we prefetch the previous screen
                    if (nIdx > 0) {
                        tmpNextScreen = nIdx - 1;
                    }
                }
                else if (horizontalOffset < 0) {
                    // moving to the right, we prefetch the next screen
                    if (nIdx < pagerLayout.getChildCount() - 1) {
                        tmpNextScreen = nIdx + 1;
                    }
                }

                if (tmpNextScreen >= 0) {
                    pagerLayout.setTmpNextScreen(tmpNextScreen);
                }

                if (scrollDelta < 0) {
                    // Here the last child's left edge is the lowest scrollX allowed. Example: an
                    // edge at -2000 with scrollX -1900 leaves -100, so a delta of -300 scrolls
                    // only -100.
                    final int start = pagerLayout.getChildAt(pagerLayout.getChildCount() - 1).getLeft();
                    int availableToScroll = start - scrollX;
                    if (availableToScroll < 0) {
                        int scrollX1 = Math.max(availableToScroll, scrollDelta);
                        pagerLayout.scrollBy(scrollX1, 0);

                    }
                } else if (scrollDelta > 0) {
                    // Scrolling right stops at scrollX 0. Example: scrollX -50 with a delta of 80
                    // scrolls 50.
                    if (scrollX < 0) {
                        final int availableToScroll = -scrollX;
                        int scrollX1 = Math.min(availableToScroll, scrollDelta);
                        pagerLayout.scrollBy(scrollX1, 0);
                    }
                }
            }
        }

        // Measured after the update. The test below compares signs as x / |x|, which is 1 or -1,
        // for the first delta and for the accumulated offset.
        deltaAbsOld = Math.abs(horizontalOffset);

        // Stays true when the offset has come back to zero.
        boolean sameDirection = true;
        if (deltaAbsOld != 0)
            sameDirection = (horizontalStart / deltaAbsFirst == horizontalOffset / deltaAbsOld);


        // Handle gesture direction change
        deltaAbsOld = Math.abs(horizontalOffset);
        // The field records whether this single delta opposes the first delta, e.g. start 12 with
        // dx -3 sets it true. A zero delta leaves it unchanged. bounceBack reads it on release.
        deltaAbsNew = Math.abs(dx);
        if (deltaAbsNew != 0)
            this.directionChanged = !(horizontalStart / deltaAbsFirst == dx / deltaAbsNew);


        // True while the accumulated offset points the same way as the gesture's first delta, or
        // is zero.
        return sameDirection;
    }

    /**
     * Vertical twin of scrollHorizontally, built from scrollY, the top and bottom edges and the
     * height. It shares the directionChanged field with the horizontal path, so whichever axis
     * moved last decides its value.
     */
    @Override
    public boolean scrollVertically(MotionEvent event, int dy) {
        pagerLayout.trackMovement(event);

        if(dy != 0) {
            tracking = 1;
        }

        if (verticalStart == 0) {
            verticalStart = dy;
        }

        if (dy != 0) {
            tracking = 1;
        }

        // Handle gesture direction change
        int deltaAbsOld = Math.abs(verticalOffset);
        int deltaAbsNew = Math.abs(dy);
        int deltAbsFirst = Math.abs(verticalStart);

        // Scroll
        int scrollDelta;
        // Same strict opposite-sign test as the horizontal path. Example: offset -20 with dy 8
        // gives (20 - 8) * (-20 / 20) = -12, and the layout scrolls the full 8.
        boolean movedInversed = (verticalOffset > 0 || dy > 0) && (verticalOffset < 0 || dy < 0);
        if (!movedInversed) {
            verticalOffset = verticalOffset + dy;
            scrollDelta = dy;
        }
        else {
            if (deltaAbsOld > deltaAbsNew) {
                // if we are in the opposite direction, but we are not compensated yet
                if (verticalOffset != 0)
                    verticalOffset = (deltaAbsOld - deltaAbsNew) * (verticalOffset / deltaAbsOld);
                scrollDelta = dy;
            }
            else {
                // if we come back to our gesture direction, we update the offset. It avoids accumulation
                scrollDelta = dy / deltaAbsNew * deltaAbsOld;
                verticalOffset = verticalOffset + scrollDelta;
            }
        }

        if (tracking == 1) {
            int scrollY = pagerLayout.getScrollY();
            int tmpNextScreen = -1;
            int nIdx = pagerLayout.getCurrentScreen();
            if (!pagerLayout.isReversed()) {
                if (verticalOffset < 0) {
                    // moving up, we prefetch the previous screen
                    if (nIdx > 0) {
                        tmpNextScreen = nIdx - 1;
                    }
                }
                else if (verticalOffset > 0) {
                    // moving down, we prefetch the next screen
                    if (nIdx < pagerLayout.getChildCount() - 1) {
                        tmpNextScreen = nIdx + 1;
                    }
                }

                if (tmpNextScreen >= 0) {
                    pagerLayout.setTmpNextScreen(tmpNextScreen);
                }

                if (scrollDelta < 0) {
                    if (scrollY > 0) {
                        int scrollY1 = Math.max(-scrollY, scrollDelta);
                        pagerLayout.scrollBy(0, scrollY1);
                    }
                }
                else if (scrollDelta > 0) {
                    // The room below is the last child's bottom edge minus the visible bottom
                    // edge, so at least one child is assumed.
                    final int availableToScroll = pagerLayout.getChildAt(pagerLayout.getChildCount() - 1).getBottom() - scrollY - pagerLayout.getHeight();
                    if (availableToScroll > 0) {
                        int scrollY1 = Math.min(availableToScroll, scrollDelta);
                        pagerLayout.scrollBy(0, scrollY1);
                    }
                }
            }
            else {
                if (verticalOffset > 0) {
                    // moving up, we prefetch the previous screen
                    if (nIdx > 0) {
                        tmpNextScreen = nIdx - 1;
                    }
                }
                else if (verticalOffset < 0) {
                    // moving down, we prefetch the next screen
                    if (nIdx < pagerLayout.getChildCount() - 1) {
                        tmpNextScreen = nIdx + 1;
                    }
                }

                if (tmpNextScreen >= 0) {
                    pagerLayout.setTmpNextScreen(tmpNextScreen);
                }

                if (scrollDelta < 0) {
                    // In reversed order the last child's top edge is the lowest scrollY allowed.
                    final int start = pagerLayout.getChildAt(pagerLayout.getChildCount() - 1).getTop();
                    int availableToScroll = start - scrollY;
                    if (availableToScroll < 0) {
                        int scrollY1 = Math.max(availableToScroll, scrollDelta);
                        pagerLayout.scrollBy(0, scrollY1);
                    }
                }
                else if (scrollDelta > 0) {
                    if (scrollY < 0) {
                        final int availableToScroll = -scrollY;
                        int scrollY1 = Math.min(availableToScroll, scrollDelta);
                        pagerLayout.scrollBy(0, scrollY1);
                    }
                }
            }
        }

        deltaAbsOld = Math.abs(verticalOffset);

        boolean sameDirection = true;
        if (deltaAbsOld != 0)
            sameDirection = (verticalStart / deltAbsFirst == verticalOffset / deltaAbsOld);


        // Handle gesture direction change
        deltaAbsOld = Math.abs(verticalOffset);
        deltaAbsNew = Math.abs(dy);
        if (deltaAbsNew != 0)
            this.directionChanged = !(verticalStart / deltAbsFirst == dy / deltaAbsNew);


        return sameDirection;
    }

    /**
     * Acts only while tracking: it picks the target screen and snaps to it between onReleaseStart
     * and onReleaseEnd. tracking is cleared either way, but the offsets are kept for
     * onGestureCancel to reset.
     */
    @Override
    public void bounceBack() {
        if (tracking == 1) {
            pagerLayout.onReleaseStart();

            VelocityTracker velocityTracker = pagerLayout.getVelocityTracker();
            // Units of 1000 give pixels per second, capped at the layout's maximum velocity.
            velocityTracker.computeCurrentVelocity(1000, pagerLayout.getMaximumVelocity());
            int velocityX = (int) velocityTracker.getXVelocity();
            int velocityY = (int) velocityTracker.getYVelocity();

            int currentIndex = pagerLayout.getCurrentScreen();
            // Half the layout size is the drag distance that changes page without a fling.
            int widthHalf = pagerLayout.getWidth() / 2;
            int heightHalf = pagerLayout.getHeight() / 2;
            int whichScreen = -1;

            if (!pagerLayout.isReversed()) {

                if (pagerLayout.getOrientation() == LinearLayout.HORIZONTAL) {

                    // A fling faster than 700 px/s in the positive direction, or a negative offset
                    // longer than half the width, selects the previous screen; e.g. width 1080
                    // gives 540, so an offset of -600 goes back. At screen 0 this branch still
                    // wins and leaves -1, so the next-screen test is skipped.
                    if (velocityX > 700
                            || (horizontalOffset < 0 && Math.abs(horizontalOffset) > widthHalf)) {
                        if (currentIndex > 0)
                            whichScreen = currentIndex - 1;
                    }
                    else if ((velocityX < -700 || (horizontalOffset > 0 && horizontalOffset > widthHalf))
                            && currentIndex < (pagerLayout.getChildCount() - 1)) {
                        whichScreen = currentIndex + 1;
                    }
                }


                else {

                    // Same rules with vertical velocity, vertical offset and half the height.
                    if (velocityY > 700
                            || (verticalOffset < 0 && Math.abs(verticalOffset) > heightHalf)) {
                        if (currentIndex > 0)
                            whichScreen = currentIndex - 1;
                    }
                    else if ((velocityY < -700 || (verticalOffset > 0 && verticalOffset > heightHalf))
                            && currentIndex < (pagerLayout.getChildCount() - 1)) {
                        whichScreen = currentIndex + 1;
                    }
                }
            }
            else {
                // Reversed layouts swap the signs: a negative fling or a positive offset past half
                // selects the previous screen.
                if (pagerLayout.getOrientation() == LinearLayout.HORIZONTAL) {

                    if (velocityX < -700
                            || (horizontalOffset > 0 && horizontalOffset > widthHalf)) {
                        if (currentIndex > 0)
                            whichScreen = currentIndex - 1;
                    }
                    else if ((velocityX > 700 || (horizontalOffset < 0 && Math.abs(horizontalOffset) > widthHalf))
                            && currentIndex < (pagerLayout.getChildCount() - 1)) {
                        whichScreen = currentIndex + 1;
                    }
                }

                else {
                    if (velocityY < -700
                            || (verticalOffset > 0 && verticalOffset > heightHalf)) {
                        if (currentIndex > 0)
                            whichScreen = currentIndex - 1;
                    }
                    else if ((velocityY > 700 || (verticalOffset < 0 && Math.abs(verticalOffset) > heightHalf))
                            && currentIndex < (pagerLayout.getChildCount() - 1)) {
                        whichScreen = currentIndex + 1;
                    }
                }
            }

            // Dans le cas où l'on change rapidement de direction, on conserve
            // l'écran d'origine
            if (((pagerLayout.getOrientation() == LinearLayout.HORIZONTAL && Math.abs(velocityX) > 700)
                    || (pagerLayout.getOrientation() == LinearLayout.VERTICAL && Math.abs(velocityY) > 700))
                    && (directionChanged || whichScreen == -1)) {
                // This also catches a fast fling at the first or last screen where whichScreen
                // stayed -1, so snapToScreen gets currentIndex rather than falling through to
                // snapToCurrentScreen.
                directionChanged = false;
                whichScreen = currentIndex;
            }

            // whichScreen is still -1 only after a release whose speed on the layout axis was at
            // most 700 and that picked no neighbour.
            if (whichScreen != -1) {
                // change page
                pagerLayout.snapToScreen(this, whichScreen);
            }
            else {
                // bounce back
                pagerLayout.snapToCurrentScreen(this);
            }

            pagerLayout.onReleaseEnd();
        }
        // Cleared even when nothing was done, so a second call without new movement does nothing.
        tracking = 0;
    }

    /**
     * Zeroes both axes' offsets and first deltas and the direction flag, then defers to the base
     * class. tracking is left to bounceBack and updateScrollBounds.
     */
    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction) {
        horizontalOffset = 0;
        horizontalStart = 0;

        verticalOffset = 0;
        verticalStart = 0;

        directionChanged = false;

        return super.onGestureCancel(gesture, direction);
    }
}
