/*
 * Integer ARGB color helpers built mostly on ColorUtils' HSL conversions. The lightness helpers
 * come in pairs: one takes a caller-supplied float[3] scratch buffer that is overwritten, and a
 * convenience overload allocates a new one per call. Every lightness change goes through
 * composeColor, which takes RGB from the edited HSL and alpha from the original color. Other
 * helpers tint drawable resources, rotate ARGB channels, generate random colors, and choose
 * readable or contrasting colors.
 */
package com.ralvavan.framework.utils.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.ColorUtils;

import com.ralvavan.framework.utils.view.DensityUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Random;

/**
 * Color utils.
 */
public class ColorTools {

    // Random source
    private static Random _rnd = new Random();

    // Named colors
    private static final HashMap<String, Integer> _namedColors = new HashMap<>();

    static {
        // Lowercase names map to opaque colors, and several keys are aliases with the same value,
        // e.g. cyan/aqua, magenta/fuchsia, gray/grey.
        _namedColors.put("black", 0xFF000000);
        _namedColors.put("darkgray", 0xFF444444);
        _namedColors.put("gray", 0xFF888888);
        _namedColors.put("lightgray", 0xFFCCCCCC);
        _namedColors.put("white", 0xFFFFFFFF);
        _namedColors.put("red", 0xFFFF0000);
        _namedColors.put("green", 0xFF00FF00);
        _namedColors.put("blue", 0xFF0000FF);
        _namedColors.put("yellow", 0xFFFFFF00);
        _namedColors.put("cyan", 0xFF00FFFF);
        _namedColors.put("magenta", 0xFFFF00FF);
        _namedColors.put("aqua", 0xFF00FFFF);
        _namedColors.put("fuchsia", 0xFFFF00FF);
        _namedColors.put("darkgrey", 0xFF444444);
        _namedColors.put("grey", 0xFF888888);
        _namedColors.put("lightgrey", 0xFFCCCCCC);
        _namedColors.put("lime", 0xFF00FF00);
        _namedColors.put("maroon", 0xFF800000);
        _namedColors.put("navy", 0xFF000080);
        _namedColors.put("olive", 0xFF808000);
        _namedColors.put("purple", 0xFF800080);
        _namedColors.put("silver", 0xFFC0C0C0);
        _namedColors.put("teal", 0xFF008080);
    }

    /**
     * Generate a random color
     *
     * @return a random color
     */
    @ColorInt
    public static int randomColor() {
        // nextInt(255) yields 0 to 254 for each channel, and Color.rgb makes the result fully
        // opaque.
        return Color.rgb(_rnd.nextInt(255), _rnd.nextInt(255), _rnd.nextInt(255));
    }

    /**
     * Fill a drawable with a color
     *
     * @param context    context to manipulate resources
     * @param resDrawable resource id to fill
     * @return the resulting drawable
     */
    public static Drawable tintDrawable(Context context, @ColorInt int color, @DrawableRes int resDrawable) {

        // The decoded resource is redrawn into a new ARGB_8888 bitmap through a MULTIPLY filter,
        // so each channel is multiplied by the tint: white pixels take the tint color, and black
        // pixels stay black.
        Bitmap resActual = BitmapFactory.decodeResource(context.getResources(), resDrawable);
        Bitmap resMutate = Bitmap.createBitmap(resActual.getWidth(), resActual.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resMutate);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(resActual, 0, 0, paint);

        // Get the NinePatchChunk array if it is a NinePatch, or null otherwise
        final byte[] chunk = resActual.getNinePatchChunk();
        // Nine-patch data survives decoding only for compiled nine-patch resources; plain images
        // give a null chunk and become a BitmapDrawable.
        final boolean is9Patch = chunk != null && chunk.length > 0 && NinePatch.isNinePatchChunk(chunk);

        Drawable result = null;
        if (is9Patch) {
            // Create 9patch drawable
            ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
            final Rect padding = new Rect();
            // Padding is read only when the first chunk byte is nonzero. The reads must keep this
            // exact order: skip three bytes and two ints, then read left, right, top, bottom.
            // Otherwise the padding stays all zero.
            if (buffer.get() != 0) {
                buffer.get();
                buffer.get();
                buffer.get();
                buffer.getInt();
                buffer.getInt();
                padding.left = buffer.getInt();
                padding.right = buffer.getInt();
                padding.top = buffer.getInt();
                padding.bottom = buffer.getInt();
            }
            // The tinted bitmap is paired with the chunk from the original decode, so the stretch
            // regions stay the same.
            result = new NinePatchDrawable(context.getResources(), resMutate, chunk, padding, null);
        } else {
            //if not a 9 patch create a Bitmap drawable
            result = new BitmapDrawable(context.getResources(), resMutate);
        }

        // Recycle
        resActual.recycle();

        return result;
    }

    @ColorInt
    private static int composeColor(@ColorInt int original, float[] hsl, float opacityScaling) {
        // Alpha is the original alpha times opacityScaling, rounded and masked to a byte: alpha
        // 128 at scale 0.5 gives 64. Results above 255 wrap, so 200 at scale 2 gives 400 & 0xFF =
        // 144.
        return (ColorUtils.HSLToColor(hsl) & 0x00FFFFFF) | ((Math.round((original >>> 24) * opacityScaling) & 0xFF) << 24);
    }

    @ColorInt
    public static int scaleLightnessAndAlpha(float[] hsl, @ColorInt int color, float lightnessScaling, float opacityScaling) {
        ColorUtils.colorToHSL(color, hsl);
        // Lightness is capped at 1 after scaling: L 0.4 × 1.5 gives 0.6, and L 0.8 × 1.5 gives 1.0
        // (white).
        hsl[2] = Math.min(1f, hsl[2] * lightnessScaling);
        return composeColor(color, hsl, opacityScaling);
    }

    @ColorInt
    public static int scaleLightness(float[] hsl, @ColorInt int color, float scaling) {
        return scaleLightnessAndAlpha(hsl, color, scaling, 1f);
    }

    @ColorInt
    public static int scaleColorLightness(@ColorInt int color, float scaling) {
        return scaleLightness(new float[3], color, scaling);
    }

    @ColorInt
    public static int scaleAlpha(@ColorInt int color, float scaling) {
        // Same alpha arithmetic as composeColor, but with no HSL round trip, so the RGB bits are
        // left exactly as they were.
        return (color & 0x00FFFFFF) | ((Math.round((color >>> 24) * scaling) & 0xFF) << 24);
    }

    @ColorInt
    public static int shiftLightness(float[] hsl, @ColorInt int color, float offset) {
        ColorUtils.colorToHSL(color, hsl);
        // The shifted lightness is clamped to 0..1: L 0.9 + 0.2 gives 1.0, and L 0.1 - 0.3 gives
        // 0.
        hsl[2] = Math.max(0f, Math.min(1f, hsl[2] + offset));
        return composeColor(color, hsl, 1f);
    }

    @ColorInt
    public static int shiftColorLightness(@ColorInt int color, float offset) {
        return shiftLightness(new float[3], color, offset);
    }

    @ColorInt
    public static int blackOrWhiteHsl(float[] hsl, @ColorInt int color) {
        ColorUtils.colorToHSL(color, hsl);
        // Lightness above 0.5 gives black and anything else gives white. At L 0 or 1 the hue and
        // saturation no longer matter, and alpha is kept from the input.
        hsl[2] = hsl[2] > 0.5f ? 0f : 1f;
        return composeColor(color, hsl, 1f);
    }

    @ColorInt
    public static int blackOrWhite(@ColorInt int color) {
        return blackOrWhiteHsl(new float[3], color);
    }

    public static int rotateArgbLeft(@ColorInt int color) {
        // Moves alpha to the low byte: 0xAARRGGBB becomes 0xRRGGBBAA. rotateArgbRight is the
        // inverse.
        return (color << 8) | (color >>> 24);
    }

    public static int rotateArgbRight(@ColorInt int color) {
        return (color >>> 8) | (color << 24);
    }

    @ColorInt
    public static int contrastingColorHsl(float[] hsl, @ColorInt int color) {
        double luminance = ColorUtils.calculateLuminance(color);
        // Colors with luminance up to 0.2 get white. Above 0.5, lightness is scaled by 0.2
        // (darker); between the two, it is scaled by 5, capped at 1: L 0.15 becomes 0.75.
        return luminance > 0.2f ? scaleColorLightness(color, luminance > 0.5 ? 0.2f : 5f) : Color.WHITE;
    }

    @ColorInt
    public static int contrastingColor(@ColorInt int color) {
        return contrastingColorHsl(new float[3], color);
    }

    public static int withAlpha(@ColorInt int color, byte alpha) {
        // Keeps the red, green and blue channels and replaces only the alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isOpaque(@ColorInt int color) {
        return Color.alpha(color) == 0xFF;
    }

    @ColorInt
    public static int darkerOf(@ColorInt int color1, @ColorInt int color2) {
        // When the two luminances are equal, color1 is returned.
        return ColorUtils.calculateLuminance(color1) > ColorUtils.calculateLuminance(color2) ? color2 : color1;
    }

    /**
     * Returns the optimal color if its contrast against the background is high enough
     * for the given text size, otherwise the fallback color.
     */
    @ColorInt
    public static int pickReadableColor(@ColorInt int optimalColor, @ColorInt int fallbackColor, @ColorInt int backgroundColor, int textSizePx) {
        final double sizeDp = DensityUtils.pxToDp(textSizePx);
        final double ratio = ColorUtils.calculateContrast(optimalColor, backgroundColor);

        // Text at 14 dp or larger needs a contrast ratio above 3, and smaller text needs above
        // 4.1. For example, a ratio of 3.5 at 12 dp returns the fallback.
        if (sizeDp >= 14 ? ratio > 3 : ratio > 4.1) {
            return optimalColor;
        } else {
            return fallbackColor;
        }
    }

}
