/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.image.c: not served as
 * written), written from its caller (BitmapUtils2: a bitmap image, c.a() gives its bitmap): hands
 * on to Fresco 1.13's served CloseableBitmap.
 */
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public class c extends b_2 {

    public c(CloseableBitmap image) {
        super(image);
    }

    /**
     * The image's bitmap.
     */
    public Bitmap a() {
        return ((CloseableBitmap) image).getUnderlyingBitmap();
    }
}
