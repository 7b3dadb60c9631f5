package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A GalleryAbsSpinner that ignores the user's touches: it only moves through setSelection and the
 * touches another view hands it with simulateTouchEvent.
 */
public class GalleryAbsSpinnerNoInteraction extends GalleryAbsSpinner {

    public GalleryAbsSpinnerNoInteraction(Context context) {
        super(context);
    }

    /**
     * @param wait true for the selection listeners to be told only once a fling has stopped
     */
    public void setWaitForConfirmation(boolean wait) {
        setCallbackDuringFling(!wait);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Handles a touch as if the user had made it on this gallery.
     */
    public boolean simulateTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
