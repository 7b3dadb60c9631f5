/*
 * Handles confirmed single taps on the reader page. A tap is ignored while navigation is locked or
 * animations run. Otherwise, when the tap filter accepts it, the tap is first offered to the
 * gesture listener as a synthetic ACTION_UP MotionEvent, and the overlay bars are revealed only if
 * that listener did not consume it. The activity is then told the page was tapped. Touch-down and
 * onTouch do nothing.
 */
package com.ralvavan.dp.reader.touch;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderOverlayManager;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Handles single taps on the reader and reveals the {@link ReaderOverlayManager} bars.
 */

public class ReaderTapListener extends TouchEventListenerBase {
    private ReaderOverlayManager reflowHost;
    /** The reader activity. */
    private ReaderActivity activity;
    private GestureDetector.OnGestureListener gestureListener;
    /** Mode read from the reader settings. */
    private int scaleState;
    /** Optional filter for taps. */
    private TapFilter tapFilter;

    /** Constructor. */
    public ReaderTapListener(ReaderActivity activity, ReaderOverlayManager overlayManager,
                             GestureDetector.OnGestureListener detector, TapFilter tapFilter) {
        super(detector);

        this.activity = activity;
        this.reflowHost = overlayManager;

        this.scaleState = activity.getReaderController().getDisplaySettings().getReadingMode();
        this.tapFilter = tapFilter;
    }


    @Override
    public void onTouchMove(LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction, Constants.Point2 point) {
        try {
            if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)
                    && !container.getNavigationManager().isLocked()
                    && !container.getAnimationsManager().isAnimating()) {
                container.invalidate();

                // Taps rejected by the filter are ignored.
                boolean redelegate = true;
                // A filtered-out tap skips both the listener and revealBars, but still reaches
                // onPageTapped.
                if (tapFilter == null || tapFilter.accept(container, point)) {
                    // Give the gesture listener the first chance to handle the tap.
                    redelegate = (listener != null && listener
                            .onSingleTapUp(MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_UP,
                                    (float) point.x,
                                    (float) point.y,
                                    0)));
                }

                // The bars appear only when the listener is null or returns false from
                // onSingleTapUp.
                if (!redelegate) {
                    reflowHost.revealBars();
                }

                // Called for every tap that passed the lock and animation checks, whether or not
                // the bars were revealed.
                activity.onPageTapped();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchDown(LayoutContainer container, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction) {

    }

    @Override
    public void onTouch(ITouchEventWell wall, ITouchEventWell.GestureType type, ITouchEventWell.Direction direction) {

    }
}
