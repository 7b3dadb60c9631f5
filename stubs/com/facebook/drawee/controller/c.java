package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Stand-in for an obfuscated Fresco name (not served under this name), written from its callers:
 * a controller listener on Fresco's served {@link BaseControllerListener} whose callers override
 * {@link #a(String, Object)} (an intermediate image is set) and
 * {@link #a(String, Object, Animatable)} (the final image is set) and {@link #a(String, Throwable)}
 * (the image failed).
 */
public class c<INFO> extends BaseControllerListener<INFO> {

    /**
     * An intermediate image is set.
     */
    public void a(String id, INFO imageInfo) {
    }

    /**
     * The final image is set.
     */
    public void a(String id, INFO imageInfo, Animatable animatable) {
    }

    /**
     * The image failed.
     */
    public void a(String id, Throwable throwable) {
    }

    @Override
    public void onIntermediateImageSet(String id, INFO imageInfo) {
        a(id, imageInfo);
    }

    @Override
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
        a(id, imageInfo, animatable);
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        a(id, throwable);
    }
}
