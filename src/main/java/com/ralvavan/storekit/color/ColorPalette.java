package com.ralvavan.storekit.color;

import android.support.annotation.ColorInt;

/**
 * A {@link ColorPalette} provides a set of {@link ColorInt}s to style the UI.
 */
public interface ColorPalette {

    /**
     * Returns the primary color.
     * @return the primary color
     */
    @ColorInt
    int getPrimary();

    /**
     * Returns a darker variant of the given color, or of the primary color when the given one is not positive.
     *
     * @param color the color to darken
     * @return the darkened color
     */
    @ColorInt
    int darken(@ColorInt int color);

    /**
     * Returns the accent color.
     * @return the accent color
     */
    @ColorInt
    int getAccent();

    /**
     * Returns the background color.
     * @return the background color
     */
    @ColorInt
    int getBackground();

    /**
     * Returns the color for text drawn on the primary color.
     * @return a text color
     */
    @ColorInt
    int getTextOnPrimary();

    /**
     * Returns a tint derived from the primary color.
     * @return a color close to the primary color
     */
    @ColorInt
    int getPrimaryTint();

    /**
     * Returns a translucent overlay color derived from the primary tint.
     * @return a color close to primaryTint but that is transparent.
     */
    @ColorInt
    int getOverlay();
}
