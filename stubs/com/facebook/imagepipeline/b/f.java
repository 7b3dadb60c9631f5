/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.b.f, not served as written):
 * the platform bitmap factory, written from its callers (FrescoManager keeps one); holds Fresco
 * 1.13's PlatformBitmapFactory.
 */
package com.facebook.imagepipeline.b;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

public class f {

    private final PlatformBitmapFactory factory;

    public f(PlatformBitmapFactory factory) {
        this.factory = factory;
    }

    /**
     * The served Fresco factory this name stands for (LastReadListView blurs through it).
     */
    public PlatformBitmapFactory get() {
        return factory;
    }
}
