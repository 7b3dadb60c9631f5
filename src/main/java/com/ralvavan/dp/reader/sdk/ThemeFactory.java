/*
 * Derives a full UI theme from a background color and a hint color using ColorTools. The colors
 * are filled into a ThemeTinter inside an anonymous-subclass initializer.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.ralvavan.framework.utils.drawing.ColorTools;

/**
 * Builds {@link UserInterfaceService.Theme} objects.
 */
public class ThemeFactory {

    /**
     * Generate a theme usable for {@link UserInterfaceService} from a base color.
     *
     * @param color the background color.
     * @param hintColor the text hint color.
     */
    @NonNull
    public static UserInterfaceService.Theme createTheme(@ColorInt int color,
                                    @ColorInt int hintColor) {
        // A scratch HSL buffer reused by every ColorTools call below, so the calls must stay
        // sequential.
        final float[] hsl = new float[3];

        UserInterfaceServiceImpl.ThemeTinter theme = new UserInterfaceServiceImpl.ThemeTinter() {
            {
                this.backgroundColor = color;
                // Opaque backgrounds pass through scaleLightness with 0.80. Translucent ones go
                // through scaleLightnessAndAlpha with 0.80 and 0.5.
                this.primaryColor = ColorTools.isOpaque(color)?
                        ColorTools.scaleLightness(hsl,color,0.80f):
                        ColorTools.scaleLightnessAndAlpha(hsl,color,0.80f,0.5f);
                this.secondaryColor = primaryColor;

                this.accentColor = ColorTools.contrastingColorHsl(hsl,color);
                // Uses accentColor, so the accent must be computed first. Secondary, disabled and
                // divider colors then reuse the primary, accent and extra colors.
                this.extraColor = ColorTools.scaleLightness(hsl,accentColor,0.8f);

                // Text is always opaque black (ARGB 0xff000000), whatever the background.
                this.textColor = 0xff000000;
                this.hintTextColor = hintColor;
                this.disabledColor = accentColor;
                this.dividerColor = extraColor;
            }
        };

        return theme;
    }
}
