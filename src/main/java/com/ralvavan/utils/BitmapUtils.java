package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding (scaled down to a maximum size, through the InputStreamFactory) and
 * drawing helpers (shadows, blur).
 */
public class BitmapUtils {

    /**
     * @return the number of bytes the bitmap's pixels take
     */
    public static int getAllocationByteCount(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getAllocationByteCount();
    }

    /**
     * @return the power of two by which an image of the given size must be divided for its larger
     * side to fit in maxSize (1 when it fits already, or when maxSize is 0 or less)
     */
    static int computeSampleSize(int width, int height, int maxSize) {
        int sampleSize = 1;
        if (maxSize <= 0) {
            return sampleSize;
        }
        while (Math.max(width, height) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap getOptimizedBitmap(String path, int maxSize) {
        return getOptimizedBitmap(path, maxSize, new BitmapFactory.Options());
    }

    /**
     * Decodes the image file, divided by the power of two that brings its larger side within
     * maxSize. The options' inSampleSize is set by this call; its other fields are kept.
     */
    public static Bitmap getOptimizedBitmap(String path, int maxSize, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSize);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getOptimizedBitmap(String path, InputStream input, int maxSize) {
        return getOptimizedBitmap(path, input, maxSize, new BitmapFactory.Options());
    }

    /**
     * Same as getOptimizedBitmap(path, maxSize, options), decoding the given stream on the file
     * (a decrypting stream for example); the size is read from a second stream of the factory.
     */
    public static Bitmap getOptimizedBitmap(String path, InputStream input, int maxSize, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        InputStream boundsInput = null;
        try {
            boundsInput = InputStreamFactory.getInstance().createInputStream(path);
            BitmapFactory.decodeStream(boundsInput, null, options);
        } catch (IOException e) {
            options.outWidth = 0;
            options.outHeight = 0;
        } finally {
            closeQuietly(boundsInput);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSize);
        return BitmapFactory.decodeStream(input, null, options);
    }

    /**
     * Decodes an image of the issue through the InputStreamFactory when the path is a file, and
     * from the application's assets otherwise.
     *
     * @return the bitmap, or null when it cannot be read
     */
    public static Bitmap decodeDecryptBitmapFromFileOrAsset(Context context, String path) {
        if (path == null) {
            return null;
        }
        InputStream input = null;
        try {
            if (new File(path).exists()) {
                input = InputStreamFactory.getInstance().createInputStream(path);
            } else {
                input = context.getAssets().open(path);
            }
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * @return a copy of the bitmap, larger by radius on each side, over a blurred shadow of its
     * shape in the given colour
     */
    public static Bitmap addShadow(Bitmap bitmap, int radius, int color) {
        return addAllAroundShadow(bitmap, new Rect(radius, radius, radius, radius), color);
    }

    /**
     * @return a copy of the bitmap padded by the rect's sizes on each side, over a blurred shadow in
     * the given colour that fills the padding
     */
    public static Bitmap addAllAroundShadow(Bitmap bitmap, Rect padding, int color) {
        int width = bitmap.getWidth() + padding.left + padding.right;
        int height = bitmap.getHeight() + padding.top + padding.bottom;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int blur = Math.max(1, Math.max(Math.max(padding.left, padding.right), Math.max(padding.top, padding.bottom)));
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(color);
        shadowPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(padding.left, padding.top, padding.left + bitmap.getWidth(), padding.top + bitmap.getHeight(), shadowPaint);
        canvas.drawBitmap(bitmap, padding.left, padding.top, null);
        return result;
    }

    /**
     * @return a transparent bitmap of the given size whose borders (the rect's sizes) hold an inner
     * shadow in the given colour, fading towards the centre
     */
    public static Bitmap createBitmapWithShadowInside(int width, int height, Rect shadow, int color) {
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        int steps = Math.max(Math.max(shadow.left, shadow.right), Math.max(shadow.top, shadow.bottom));
        for (int i = 0; i < steps; i++) {
            int alpha = Color.alpha(color) * (steps - i) / steps;
            paint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            RectF rect = new RectF(
                    Math.min(i, shadow.left) + 0.5f,
                    Math.min(i, shadow.top) + 0.5f,
                    width - Math.min(i, shadow.right) - 0.5f,
                    height - Math.min(i, shadow.bottom) - 0.5f);
            canvas.drawRect(rect, paint);
        }
        return result;
    }

    /**
     * Blurs the source into the destination (same size) with a box blur of the given radius,
     * run three times in each direction, which comes close to a gaussian blur.
     */
    public static void fastblur(Context context, Bitmap source, Bitmap destination, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, radius, true);
                boxBlur(buffer, pixels, width, height, radius, false);
            }
        }
        destination.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = horizontal ? in[line * width + k] : in[k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                int value = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                if (horizontal) {
                    out[line * width + i] = value;
                } else {
                    out[i * width + line] = value;
                }
            }
        }
    }

    private static void closeQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
