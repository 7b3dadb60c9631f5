/*
 * Callbacks for single taps, long presses and confirmed single taps, each given the MotionEvent.
 */
package com.ralvavan.dp.reader.sdk;

import android.view.MotionEvent;

public interface TouchListener {
    void onSingleTap(MotionEvent event);
    void onLongPress(MotionEvent event);
    void onSingleTapConfirmed(MotionEvent event);
}
