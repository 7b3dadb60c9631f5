/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.image.c: not served as
 * written), written from its caller (BitmapUtils2: a bitmap image, c.a() gives its bitmap): hands
 * on to Fresco 1.13's served CloseableBitmap; c(bitmap, quality, rotation) (PostProcessorCacheDraweeView)
 * makes a CloseableStaticBitmap.
 */
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

import com.facebook.common.references.a_2;

public class c extends b_2 {

    public c(CloseableBitmap image) {
        super(image);
    }

    /**
     * A bitmap image of the referenced bitmap (PostProcessorCacheDraweeView); it holds its own
     * reference to the bitmap, the caller still closes the one given.
     */
    public c(a_2<Bitmap> bitmap, QualityInfo qualityInfo, int rotationAngle) {
        super(new CloseableStaticBitmap(bitmap.getReference(), qualityInfo, rotationAngle));
    }

    /**
     * The image's bitmap.
     */
    public Bitmap a() {
        return ((CloseableBitmap) image).getUnderlyingBitmap();
    }
}
