/*
 * Wraps another drawable and, after drawing it, fills the canvas with a solid overlay color. The
 * color defaults to 0, which is fully transparent, so nothing is tinted until setOverlayColor is
 * called.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ForwardingDrawable;

public final class ColorOverlayDrawable extends ForwardingDrawable
{
    protected int overlayColor;

    public ColorOverlayDrawable(Drawable underlyingDrawable)
    {
        super(underlyingDrawable);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        // drawColor fills the whole clip, not just this drawable's bounds, and blends over what is
        // already drawn.
        canvas.drawColor(overlayColor);
    }

    /**
     * Give the overlay color
     */
    public void setOverlayColor(int overlayColor)
    {
        this.overlayColor = overlayColor;
    }

}
