package com.ralvavan.storekit.theme;

import android.support.annotation.ColorInt;

import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.storekit.color.ColorPalette;

/**
 * The kiosk's theme: the colours (and text sizes) of each role in the store's screens, all taken
 * from its {@link ColorPalette}. Primary roles use the primary colour, text and icons the
 * readable tint of the primary colour, selections and shadows the translucent overlay, highlights
 * the accent.
 */
public interface KioskTheme extends ColorPalette {

    @ColorInt
    default int getPrimaryColor() {
        return getPrimary();
    }

    /**
     * A darker shade of the primary colour.
     */
    @ColorInt
    default int getSecondaryColor() {
        return darken(getPrimary());
    }

    @ColorInt
    default int getAccentColor() {
        return getAccent();
    }

    @ColorInt
    default int getHighlightColor() {
        return getAccent();
    }

    @ColorInt
    default int getTextColor() {
        return getPrimaryTint();
    }

    @ColorInt
    default int getIconColor() {
        return getPrimaryTint();
    }

    @ColorInt
    default int getEnabledColor() {
        return getPrimaryTint();
    }

    @ColorInt
    default int getSelectedColor() {
        return getOverlay();
    }

    @ColorInt
    default int getShadowColor() {
        return getOverlay();
    }

    /**
     * The colour of the names on the cells' white cards: the text colour (the darker of the
     * primary colour and its contrast).
     */
    @ColorInt
    default int getTitleColor() {
        return getTextColor();
    }

    /**
     * The title colour, lighter.
     */
    @ColorInt
    default int getSubtitleColor() {
        return ColorTools.scaleAlpha(getTitleColor(), 0.6f);
    }

    @ColorInt
    default int getSwitchOnColor() {
        return getPrimary();
    }

    @ColorInt
    default int getSwitchOffColor() {
        return getOverlay();
    }

    /**
     * @return the title text size, in sp
     */
    default int getTitleSize() {
        return 18;
    }

    /**
     * @return the subtitle text size, in sp
     */
    default int getSubtitleSize() {
        return 14;
    }
}
