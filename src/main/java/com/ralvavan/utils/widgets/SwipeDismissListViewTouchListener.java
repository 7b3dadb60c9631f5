/*
 * Attached as a list's touch listener, this code turns a sideways drag on a row into a swipe that
 * can dismiss it. On a down touch it finds the row under the finger and asks canDismiss. Only when
 * that returns true does it start a VelocityTracker, and a non-null tracker is what marks a
 * gesture as tracked. Moves past the touch slop make it a swipe: the row shifts and fades, and the
 * list stops intercepting. On up, the row either slides out, with onDismiss called after the
 * animation, or springs back. reset clears all per-gesture state after every up or cancel.
 */
package com.ralvavan.utils.widgets;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets the rows of a list be swiped away sideways: a row dragged past half its width, or flung,
 * slides out and the callbacks are told its position; a shorter drag puts it back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Decides which rows may be swiped and is told of the swiped ones.
     */
    public interface DismissCallbacks {
        /**
         * Asked on every down touch that lands on a row; false leaves the whole gesture untracked.
         */
        boolean canDismiss(int position);

        /**
         * @param reverseSortedPositions the positions of the swiped rows, highest first
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private static final long ANIMATION_TIME = 200;

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private float downX;
    private boolean swiping;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        slop = configuration.getScaledTouchSlop();
        // Eight times the platform minimum, so only a quick flick counts as a fling.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Hit rects are relative to the list, so the raw screen point is shifted by the list's screen
     * location first; returns null for a touch between or outside the rows.
     */
    private View findRow(MotionEvent event) {
        Rect rect = new Rect();
        int[] listLocation = new int[2];
        listView.getLocationOnScreen(listLocation);
        int x = (int) event.getRawX() - listLocation[0];
        int y = (int) event.getRawY() - listLocation[1];
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downView = findRow(event);
                if (downView != null) {
                    downX = event.getRawX();
                    downPosition = listView.getPositionForView(downView);
                    if (callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // Returns false so the list still gets the down event for its own scrolling and
                // clicks.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // A null tracker means no row was hit or the row may not be dismissed, so moves
                // are ignored.
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // Once the slop is crossed, swiping stays true for the rest of the gesture, even
                // if the finger comes back.
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Fades to zero at half the list width: with a width of 400 and deltaX of 100,
                    // alpha is 1 - 200/400 = 0.5; at 200 or more it is 0.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
                    // Consuming the move while swiping keeps the list from scrolling under the
                    // row.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                // Velocities are in pixels per second, capped at maxFlingVelocity. With a width of
                // 400, a drag of 250 dismisses because it passes 400 / 2 = 200 (integer division).
                // A fling needs at least the minimum speed, more horizontal than vertical motion,
                // and the same sign as the drag, so flinging back toward the start does not
                // dismiss.
                boolean dismiss = Math.abs(deltaX) > listView.getWidth() / 2
                        || (Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())
                        && (velocityX < 0) == (deltaX < 0));
                // Without swiping, nothing is animated: a tap or a vertical scroll leaves the row
                // alone.
                if (swiping && dismiss) {
                    dismissRow(downView, downPosition, deltaX < 0);
                } else if (swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                reset();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Slides the row a full list width off the side it was dragged toward while fading it out.
     * Only after the animation ends is the single position reported; the row's translation and
     * alpha are then restored so the view is back in place when the list reuses it.
     */
    private void dismissRow(final View row, final int position, boolean toLeft) {
        row.animate().translationX(toLeft ? -listView.getWidth() : listView.getWidth()).alpha(0).setDuration(ANIMATION_TIME)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onDismiss(listView, new int[]{position});
                        row.setTranslationX(0);
                        row.setAlpha(1);
                    }
                });
    }

    /**
     * Recycling returns the tracker to the platform's pool; nulling it ends the gesture for the
     * move and up checks.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downX = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
