/*
 * Lets the parent show the bitmap first, then, only when loadedNow is true, runs an alpha
 * animation from transparent to opaque; with loadedNow false the image appears at once.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

/**
 * An AsyncImageView whose image fades in when it arrives from the network.
 */
public class AsyncAnimImageView extends AsyncImageView {

    /**
     * In milliseconds, the unit setDuration takes.
     */
    private static final long FADE_DURATION = 300;

    public AsyncAnimImageView(Context context) {
        super(context);
    }

    public AsyncAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showBitmap(Bitmap bitmap, boolean loadedNow) {
        super.showBitmap(bitmap, loadedNow);
        if (loadedNow) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_DURATION);
            startAnimation(fadeIn);
        }
    }
}
