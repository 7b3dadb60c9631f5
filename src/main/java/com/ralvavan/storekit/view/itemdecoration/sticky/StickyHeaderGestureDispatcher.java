/*
 * Routes a touch gesture over a list between its children and a target view, by default the list's
 * parent. onInterceptTouchEvent records a copy of each ACTION_DOWN, resets the per-gesture flags
 * and intercepts once a move passes the touch slop. onTouchEvent then classifies the gesture. A
 * vertical drag goes to the target, and a horizontal one goes to the children first and to the
 * target if none consumes it. A replayed down starts the target's gesture. The down must reach
 * onInterceptTouchEvent before onTouchEvent handles a move, which reads downEvent.
 */
package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class StickyHeaderGestureDispatcher {

    /**
     * Copy of the gesture's ACTION_DOWN, the origin for every later delta and the event replayed
     * to the target.
     */
    private MotionEvent downEvent;
    private View target;

    private boolean verticalDrag = false;
    private boolean horizontalDrag = false;
    /**
     * Whether the last move was consumed; while false, each move re-runs the direction check.
     */
    private boolean handled = false;
    /**
     * Set once a child consumes a horizontal move, after which later moves go straight to the
     * children.
     */
    private boolean childDispatched = false;

    public StickyHeaderGestureDispatcher() {
    }

    public boolean onTouchEvent(View recyclerView, MotionEvent event) {
        boolean hasDragged = false;

        int action = MotionEventCompat.getActionMasked(event);

        if (recyclerView != null) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (verticalDrag) {
                        // Shifts by the list's left and top, converting list coordinates to those
                        // of its parent, the default target.
                        event.offsetLocation(recyclerView.getLeft(), recyclerView.getTop());
                        hasDragged = getTarget(recyclerView).onTouchEvent(event);
                    }

                    if (horizontalDrag) {
                        hasDragged = dispatchToChildren(recyclerView, event);
                        if (!hasDragged) {
                            event.offsetLocation(recyclerView.getLeft(), recyclerView.getTop());
                            hasDragged = getTarget(recyclerView).onTouchEvent(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the down, not the previous move, so a slow drag
                    // still crosses the slop.
                    final int totalDeltaX = Math.round(event.getX() - downEvent.getX());
                    final int totalDeltaY = Math.round(event.getY() - downEvent.getY());

                    final int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();

                    // Replay the down event once the drag direction is known
                    if (!handled || (!verticalDrag && !horizontalDrag)) {
                        // Example with slop 8: deltas (3, 20) give vertical and (20, 20)
                        // horizontal. Deltas of (5, 5) give neither, so nothing is dispatched and
                        // the next move checks again.
                        verticalDrag = isVerticalSwipe(totalDeltaX, totalDeltaY, slop);
                        horizontalDrag = isHorizontalSwipe(totalDeltaX, totalDeltaY, slop);
                        if (verticalDrag) {
                            replayDown(recyclerView);
                        }
                        if (horizontalDrag) {
                            // A child consuming the down takes the horizontal drag; only when none
                            // does is the down replayed to the target.
                            if (!dispatchToChildren(recyclerView, downEvent)) {
                                replayDown(recyclerView);
                            }
                        }
                    }

                    if (verticalDrag) {
                        event.offsetLocation(recyclerView.getLeft(), recyclerView.getTop());
                        hasDragged = getTarget(recyclerView).onTouchEvent(event);
                    }

                    if (horizontalDrag) {
                        if (childDispatched) {
                            hasDragged = dispatchToChildren(recyclerView, event);
                        } else {
                            // While no child has consumed a move, each move is offered to the
                            // children first and falls back to the target.
                            hasDragged = dispatchToChildren(recyclerView, event);
                            childDispatched  = hasDragged;
                            if (!hasDragged) {
                                event.offsetLocation(recyclerView.getLeft(), recyclerView.getTop());
                                hasDragged =  getTarget(recyclerView).onTouchEvent(event);
                            }
                        }
                    }

                    // A move nobody consumed leaves handled false, so the next move re-classifies
                    // and replays the down again.
                    handled = hasDragged;
                    break;

                default:
                    // Other actions go to the children. A cancel also goes to the target when the
                    // target has the drag.
                    hasDragged = dispatchToChildren(recyclerView, event);
                    if (action == MotionEvent.ACTION_CANCEL && (verticalDrag || (horizontalDrag && !childDispatched))) {
                        event.offsetLocation(recyclerView.getLeft(), recyclerView.getTop());
                        getTarget(recyclerView).onTouchEvent(event);
                    }
            }
        }

        return hasDragged;
    }

    public boolean onInterceptTouchEvent(View recyclerView, MotionEvent navigationEvent) {
        final int action = navigationEvent.getAction();
        if (recyclerView != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                // obtain copies the event, since the system may recycle the original after
                // dispatch.
                downEvent = MotionEvent.obtain(navigationEvent);
                reset();
            }


            if (action == MotionEvent.ACTION_MOVE && downEvent != null) {
                // An ACTION_DOWN may have been missed, so the down event may not be set.

                int dx = Math.round(navigationEvent.getX() - downEvent.getX());
                int dy = Math.round(navigationEvent.getY() - downEvent.getY());

                int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();

                // Intercepts once either direction passes the slop. With slop 8, dx 10 and dy 2
                // returns true, while dx 8 and dy 0 does not because the check is strict.
                if (isVerticalSwipe(dx, dy, slop)) {
                    return true;
                }

                if (isHorizontalSwipe(dx, dy, slop)) {
                    return true;
                }

            }
        }

        return false;
    }

    private void reset() {
        handled = false;
        verticalDrag = false;
        horizontalDrag = false;
        childDispatched = false;
    }

    /**
     * Replays a copy of the down event to the target, in its coordinates; the down event itself
     * stays as it was.
     */
    private void replayDown(View recyclerView) {
        MotionEvent replay = MotionEvent.obtain(downEvent);
        replay.offsetLocation(recyclerView.getLeft(), recyclerView.getTop());
        getTarget(recyclerView).onTouchEvent(replay);
        replay.recycle();
    }

    /**
     * Offers the event, in the child's coordinates, to each child in order (a down only to the
     * children under it) and stops at the first that consumes it. Returns
     * false for a non-group or when no child takes it.
     */
    private boolean dispatchToChildren(View view, MotionEvent event) {
        if (view != null && event != null && view instanceof ViewGroup) {
            ViewGroup recyclerViewParent = ((ViewGroup) view);
            boolean processed = false;
            for (int i = 0; i < recyclerViewParent.getChildCount(); i++) {
                View child = recyclerViewParent.getChildAt(i);
                // Example: event x 100, scrollX 0 and child left 40 give local x 60, and the copy
                // is shifted by -40.
                float x = event.getX() + view.getScrollX() - child.getLeft();
                float y = event.getY() + view.getScrollY() - child.getTop();
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                        && (x < 0 || y < 0 || x >= child.getWidth() || y >= child.getHeight())) {
                    continue;
                }
                MotionEvent local = MotionEvent.obtain(event);
                local.offsetLocation(x - event.getX(), y - event.getY());
                processed = child.dispatchTouchEvent(local);
                local.recycle();

                if (processed) {
                    return processed;
                }
            }
            // Reached only when no child consumed the event, so this is false.
            return processed;
        }
        return false;
    }

    /**
     * @return true if the move is mostly horizontal and longer than the touch slop
     */
    public static boolean isHorizontalSwipe(float dx, float dy, int touchSlop) {
        // Ties go horizontal and vertical needs a strict majority, so the two checks are never
        // both true; dx 10, dy 10, slop 8 is horizontal only.
        return Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > touchSlop;
    }

    public static boolean isVerticalSwipe(float dx, float dy, int touchSlop) {
        return Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop;
    }

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget(View recyclerView) {
        // Without a set target the list must be attached to a parent, which is cast to View.
        return target == null ? ((View) recyclerView.getParent()) : target;
    }
}
