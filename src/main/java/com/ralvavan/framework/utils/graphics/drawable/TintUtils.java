package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

/**
 * Tints drawables; the same as {@link DrawableTinter}.
 */
public class TintUtils
{
    /**
     * @see DrawableTinter#tint(Drawable, int)
     */
    public static Drawable tint(Drawable drawable, @ColorInt int color)
    {
        return DrawableTinter.tint(drawable, color);
    }
}
