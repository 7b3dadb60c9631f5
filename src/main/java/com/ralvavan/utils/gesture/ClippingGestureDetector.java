/*
 * Tracks a two-finger touch on the view. It starts a long-press timer when the second finger lands
 * and keeps the rectangle spanned by the two fingers up to date. It cancels when either finger
 * drifts beyond the touch slop, a third finger lands, or any finger lifts. If the timer fires
 * while tracking is still on, the listener gets a copy of the rectangle. onTouchEvent must receive
 * every event of the gesture so cancellation is seen.
 */
package com.ralvavan.utils.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Detects the clipping gesture: two fingers held still on the view for a long press. The
 * rectangle between the two fingers (in the view's coordinates) goes to the listener.
 */
public class ClippingGestureDetector {

    /**
     * Receives the rectangle of a clipping gesture.
     */
    public interface OnClippingGestureListener {
        void onClippingGesture(Rect rect);
    }

    private final View view;
    private final OnClippingGestureListener listener;
    private final int slop;
    private final long timeout;

    /**
     * These are the finger positions when the second finger landed. Drift is measured from them,
     * not from the previous event.
     */
    private float startX0, startY0, startX1, startY1;
    private final Rect rect = new Rect();
    private boolean tracking;

    private final Runnable detection = new Runnable() {
        @Override
        public void run() {
            // A cancel clears tracking and removes the callback. The check still guards a run that
            // was already posted before the cancel.
            if (tracking) {
                tracking = false;
                // A copy is passed because rect is reused and overwritten by later gestures.
                listener.onClippingGesture(new Rect(rect));
            }
        }
    };

    /**
     * @param view the view the touches are on (its handler times the long press)
     */
    public ClippingGestureDetector(Context context, View view, OnClippingGestureListener listener) {
        this.view = view;
        this.listener = listener;
        this.slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // slop is in pixels for this screen's density. timeout is the platform long-press delay in
        // milliseconds.
        this.timeout = ViewConfiguration.getLongPressTimeout();
    }

    private void updateRect(MotionEvent event) {
        // min and max make the rectangle independent of which finger is pointer 0. Fingers at
        // (300,100) and (100,250) give left 100, top 100, right 300, bottom 250.
        rect.set((int) Math.min(event.getX(0), event.getX(1)), (int) Math.min(event.getY(0), event.getY(1)),
                (int) Math.max(event.getX(0), event.getX(1)), (int) Math.max(event.getY(0), event.getY(1)));
    }

    private void cancel() {
        tracking = false;
        view.removeCallbacks(detection);
    }

    /**
     * @return true while a clipping gesture is being tracked
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger landing starts tracking. A third finger, or more, cancels it
                // instead.
                if (event.getPointerCount() == 2) {
                    startX0 = event.getX(0);
                    startY0 = event.getY(0);
                    startX1 = event.getX(1);
                    startY1 = event.getY(1);
                    updateRect(event);
                    tracking = true;
                    // The earlier callback is removed first, so a new gesture restarts the full
                    // long-press delay.
                    view.removeCallbacks(detection);
                    view.postDelayed(detection, timeout);
                } else {
                    cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getPointerCount() == 2) {
                    // The test is the straight-line distance from each finger's start. With slop
                    // 16, a move of (10, 13) gives about 16.4 and cancels the gesture.
                    if (Math.hypot(event.getX(0) - startX0, event.getY(0) - startY0) > slop
                            || Math.hypot(event.getX(1) - startX1, event.getY(1) - startY1) > slop) {
                        cancel();
                    } else {
                        updateRect(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger, or a cancelled stream, ends the gesture before the timer fires.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        // After the detection has fired, tracking is false, so later events of the same touch
        // return false.
        return tracking;
    }
}
