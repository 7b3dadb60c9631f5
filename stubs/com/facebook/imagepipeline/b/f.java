/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.b.f, not served as written):
 * the platform bitmap factory, written from its callers (FrescoManager keeps one); holds Fresco
 * 1.13's PlatformBitmapFactory.
 */
package com.facebook.imagepipeline.b;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.a_2;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

public class f {

    private final PlatformBitmapFactory factory;

    public f(PlatformBitmapFactory factory) {
        this.factory = factory;
    }

    /**
     * Creates a bitmap of the given size (ARGB_8888).
     */
    public CloseableReference<Bitmap> createBitmap(int width, int height) {
        return factory.createBitmap(width, height);
    }

    /**
     * A new bitmap of the given size (ARGB_8888), as the reference PostProcessorCacheDraweeView
     * copies a processed bitmap into.
     */
    public a_2<Bitmap> a(int width, int height) {
        return new a_2<Bitmap>(factory.createBitmap(width, height));
    }

    /**
     * The served Fresco factory this name stands for (LastReadListView blurs through it).
     */
    public PlatformBitmapFactory get() {
        return factory;
    }
}
