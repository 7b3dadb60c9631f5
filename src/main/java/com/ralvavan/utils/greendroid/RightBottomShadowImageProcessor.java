package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Adds a drop shadow on the right and bottom sides of an image (a cover lying on a page): the
 * result is larger by the shadow size in both directions.
 */
public class RightBottomShadowImageProcessor implements ImageProcessor {

    private int shadowSize = 4;

    private int shadowColor = Color.argb(120, 0, 0, 0);

    /**
     * @param shadowSize the width of the shadow in pixels
     */
    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        if (bitmap == null || shadowSize <= 0) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + shadowSize, bitmap.getHeight() + shadowSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(shadowColor);
        shadow.setMaskFilter(new BlurMaskFilter(Math.max(1, shadowSize / 2f), BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(shadowSize, shadowSize, result.getWidth() - shadowSize / 2f, result.getHeight() - shadowSize / 2f, shadow);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * @return a name for this processing and its settings, part of the cache key of the images
     */
    @Override
    public String toString() {
        return "RightBottomShadow(" + shadowSize + "," + Integer.toHexString(shadowColor) + ")";
    }
}
