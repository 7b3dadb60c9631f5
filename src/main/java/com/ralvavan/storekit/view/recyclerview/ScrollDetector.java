/*
 * Decides whether a parent may take a touch sequence. It returns false once a move has gone past
 * the touch slop, mostly sideways, from the last down event.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ScrollDetector {
    private Context context;
    private MotionEvent downEvent;

    public ScrollDetector(Context context) {
        this.context = context;
    }

    public boolean allowsTouch(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // A copy is kept, since the framework may reuse the original event object.
            downEvent = MotionEvent.obtain(event);
        }

        boolean allowsTouch = true;

        if (action == MotionEvent.ACTION_MOVE && downEvent != null) {
            int dx = Math.round(event.getX() - downEvent.getX());
            int dy = Math.round(event.getY() - downEvent.getY());
            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

            if (isHorizontalSwipe(dx, dy, touchSlop)) {
                allowsTouch = false;
            }
        }

        return allowsTouch;
    }

    public boolean isHorizontalSwipe(float dx, float dy, int threshold){
        // Ties count as horizontal. With slop 8, dx 20 and dy 5 make a swipe, while dx 6 does not,
        // however small dy is.
        return Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > threshold;
    }
}
