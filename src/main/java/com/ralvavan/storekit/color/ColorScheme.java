/*
 * Keeps the three given colors and, at construction, derives three more from the primary: a text
 * color that ColorTools picks against it, a tint that ColorTools computes from the primary and
 * that text color, and a translucent overlay of that tint. The getters only return these stored
 * values, while darken computes on every call.
 */
package com.ralvavan.storekit.color;

import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;

import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.storekit.theme.KioskTheme;

/**
 * {@link ColorPalette} built from a primary, an accent and a background color; the kiosk theme
 * takes its roles from it.
 */
public class ColorScheme implements KioskTheme {

    @ColorInt
    protected int primary = -1;
    @ColorInt
    protected int accent = -1;
    @ColorInt
    protected int background = -1;
    @ColorInt
    protected int textOnPrimary = -1;
    @ColorInt
    protected int primaryTint = -1;
    @ColorInt
    protected int overlay = -1;

    public ColorScheme(@ColorInt int primary, @ColorInt int accent, @ColorInt int background) {
        this.primary = primary;
        this.accent = accent;
        this.background = background;
        // Order matters: the tint reads textOnPrimary and the overlay reads primaryTint, so each
        // has to be assigned before the next line uses it.
        this.textOnPrimary = ColorTools.contrastingColor(this.primary);
        this.primaryTint = ColorTools.darkerOf(this.primary, this.textOnPrimary);
        // The alpha byte is replaced with 96 out of 255, about 38 percent opaque, and the tint's
        // RGB is kept.
        this.overlay = ColorUtils.setAlphaComponent(this.primaryTint, 96);
    }

    @ColorInt
    @Override
    public int getPrimary() {
        return primary;
    }

    @ColorInt
    @Override
    public int getAccent() {
        return accent;
    }

    @ColorInt
    @Override
    public int getBackground() {
        return background;
    }

    @ColorInt
    @Override
    public int getTextOnPrimary() {
        return textOnPrimary;
    }

    @Override
    public int getPrimaryTint() {
        return primaryTint;
    }

    @Override
    public int getOverlay() {
        return overlay;
    }

    @Override
    public int darken(@ColorInt int mainColor) {
        // Only values above zero are used as given. Zero or any negative int falls back to the
        // primary color, so darken(0) shifts the primary's lightness by -0.1.
        return ColorTools.shiftColorLightness(mainColor > 0 ? mainColor : getPrimary(), -0.1f);
    }

}
