package com.ralvavan.framework.utils.color;

import android.graphics.Color;

/**
 * Colour computations.
 */
public class ColorHelper
{
    /**
     * Multiplies the red, green and blue components by the factor (a factor above 1 lightens),
     * each capped at 255; the alpha is kept.
     */
    public static int scaleColor(int color, float factor)
    {
        int red = Math.min(255, Math.round(Color.red(color) * factor));
        int green = Math.min(255, Math.round(Color.green(color) * factor));
        int blue = Math.min(255, Math.round(Color.blue(color) * factor));
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}
