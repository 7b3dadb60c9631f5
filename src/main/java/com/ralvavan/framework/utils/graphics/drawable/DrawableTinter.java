package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints drawables with one colour.
 */
public class DrawableTinter
{
    /**
     * Tints the drawable. It is mutated first, so the other users of the same resource keep their
     * colour.
     *
     * @return the tinted drawable (the same one on recent systems), or null for a null drawable.
     */
    public static Drawable tint(Drawable drawable, @ColorInt int color)
    {
        if (drawable == null)
        {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
