/*
 * Draws a wrapped drawable rotated about the centre of this drawable's bounds, at an angle that
 * can change while it shows. Bounds, state, alpha, colour filter, opacity and intrinsic size pass
 * straight to the wrapped drawable. The wrapped drawable's redraw and scheduling requests come
 * back through this one, which hands them to its own host.
 */
package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Shows another drawable rotated by an angle around its centre. The angle is a property
 * ("angle"), so an ObjectAnimator can turn it.
 */
public class RotatedDrawable extends Drawable implements Drawable.Callback
{
    private final Drawable drawable;

    private float angle;

    /**
     * @param drawable : the drawable to show.
     * @param angle : the angle in degrees, clockwise.
     */
    public RotatedDrawable(Drawable drawable, float angle)
    {
        this.drawable = drawable;
        this.angle = angle;
        // Registering as the callback routes the wrapped drawable's own redraw and animation
        // requests through the methods at the end of this class; without it, an animated drawable
        // would not update on screen.
        drawable.setCallback(this);
    }

    public float getAngle()
    {
        return angle;
    }

    /**
     * Sets the angle in degrees and redraws.
     */
    public void setAngle(float angle)
    {
        this.angle = angle;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();
        // Saving and restoring keeps the rotation from affecting anything drawn on the canvas
        // afterwards.
        int saveCount = canvas.save();
        // With bounds of 0,0 to 100,50, the pivot is 50,25.
        canvas.rotate(angle, bounds.exactCenterX(), bounds.exactCenterY());
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        // The wrapped drawable fills the same bounds, so a 90 degree turn of a 100 by 50 drawable
        // spans 50 by 100 around the same centre.
        drawable.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        // The result says whether the appearance changed, so the host knows to redraw.
        return drawable.setState(state);
    }

    @Override
    public boolean isStateful()
    {
        return drawable.isStateful();
    }

    @Override
    public int getIntrinsicWidth()
    {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha)
    {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return drawable.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who)
    {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when)
    {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what)
    {
        unscheduleSelf(what);
    }
}
