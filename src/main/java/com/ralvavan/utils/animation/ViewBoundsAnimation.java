package com.ralvavan.utils.animation;

import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves and resizes a view from one rectangle to another (in its parent's coordinates). The view
 * must be laid out at the first rectangle; it is drawn scaled and moved towards the second.
 */
public class ViewBoundsAnimation extends Animation {

    private final Rect from;

    private final Rect to;

    public ViewBoundsAnimation(Rect from, Rect to) {
        this.from = new Rect(from);
        this.to = new Rect(to);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float left = from.left + (to.left - from.left) * interpolatedTime;
        float top = from.top + (to.top - from.top) * interpolatedTime;
        float width = from.width() + (to.width() - from.width()) * interpolatedTime;
        float height = from.height() + (to.height() - from.height()) * interpolatedTime;
        float scaleX = from.width() == 0 ? 1f : width / from.width();
        float scaleY = from.height() == 0 ? 1f : height / from.height();
        t.getMatrix().setScale(scaleX, scaleY);
        t.getMatrix().postTranslate(left - from.left, top - from.top);
    }
}
