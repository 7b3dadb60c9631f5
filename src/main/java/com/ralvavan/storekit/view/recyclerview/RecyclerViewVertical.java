/*
 * Vertical list that leaves horizontal swipes to the rows that claim them. Every intercepted event
 * goes through a ScrollDetector. When it reports a horizontal swipe over a child that implements
 * TouchBlocker and returns true from blocksTouch, the list declines to intercept, so that child
 * keeps the gesture.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerViewVertical extends RecyclerView {

    public interface TouchBlocker {
        boolean blocksTouch();
    }

    private ScrollDetector touchDetector;

    public RecyclerViewVertical(Context context) {
        super(context);
        init();
    }

    public RecyclerViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewVertical(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setMotionEventSplittingEnabled(false);
        touchDetector = new ScrollDetector(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchDetector != null && !touchDetector.allowsTouch(event)) {
            View target = findChildViewUnder(event.getX(), event.getY());
            if (target instanceof TouchBlocker) {
                if (((TouchBlocker)target).blocksTouch()) {
                    return false;
                }
            }
        }

        // Every other case, vertical drags included, gets the default RecyclerView interception.
        return super.onInterceptTouchEvent(event);
    }
}
