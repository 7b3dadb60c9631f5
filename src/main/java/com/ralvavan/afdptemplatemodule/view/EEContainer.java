/*
 * View switcher that advances to its next child with push-up animations after a hidden gesture:
 * four separate downward finger drags, each within four seconds of the previous downward scroll. A
 * gesture detector feeds the callbacks below. onDown marks a new touch, and onScroll counts at
 * most one drag per touch and resets the count on any scroll that isn't downward.
 */
package com.ralvavan.afdptemplatemodule.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import es.rba.historianationalgeographic.android.R;

public class EEContainer extends ViewSwitcher implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    private GestureDetectorCompat gestureDetector;

    /**
     * Drags counted toward the four that showNextAfterScrolls needs; reset to zero when four is
     * reached or when distanceY is not negative.
     */
    private int scrollCount = 0;

    boolean downSeen = false;
    private long lastScrollTime;

    public EEContainer(Context context) {
        super(context);
        setupGestures();
    }

    public EEContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestures();
    }

    public void setupGestures() {
        gestureDetector = new GestureDetectorCompat(getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);
        setInAnimation(getContext(), R.anim.af_pushup_in);
        setOutAnimation(getContext(), R.anim.af_pushup_out);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Negative distanceY means the finger moved down. The very first drag isn't counted on its
        // first event because lastScrollTime starts at zero, but a later event of the same touch
        // arriving within four seconds counts it.
        if (distanceY < 0) {
            long time = System.currentTimeMillis();
            if (time - lastScrollTime <= 4000 && downSeen) {
                downSeen = false;
                scrollCount++;
            }
            lastScrollTime = time;
            showNextAfterScrolls();
        } else {
            scrollCount = 0;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void showNextAfterScrolls() {
        if (scrollCount == 4) {
            showNext();
            scrollCount = 0;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        downSeen = true;
        // Returning true marks the touch as handled, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
