package com.ralvavan.utils.widgets.galleryview;

import android.view.View;
import android.view.animation.Transformation;

/**
 * Draws the centre item of a gallery at full size and the others smaller and paler with their
 * distance from the centre.
 */
public class ZoomCenterGalleryAnimation extends GalleryItemAnimation {

    /** The scale of an item one item width away from the centre. */
    private static final float SIDE_SCALE = 0.8f;

    private static final float SIDE_ALPHA = 0.6f;

    @Override
    public boolean getTransformation(View child, Transformation t, float offset) {
        float distance = Math.min(1f, Math.abs(offset));
        float scale = 1f - (1f - SIDE_SCALE) * distance;
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - SIDE_ALPHA) * distance);
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
