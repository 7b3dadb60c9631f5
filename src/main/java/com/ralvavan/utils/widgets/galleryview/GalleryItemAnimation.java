package com.ralvavan.utils.widgets.galleryview;

import android.view.View;
import android.view.animation.Transformation;

/**
 * How a GalleryAbsSpinner draws each item according to its distance from the centre. Subclasses
 * have a public no-argument constructor (the gallery makes them from their class).
 */
public abstract class GalleryItemAnimation {

    /**
     * @param child the item
     * @param t the transformation to fill (cleared before the call)
     * @param offset the distance of the item's centre from the gallery's centre, in item widths
     *               (0 at the centre, negative on the left)
     * @return true when the transformation was changed
     */
    public abstract boolean getTransformation(View child, Transformation t, float offset);
}
