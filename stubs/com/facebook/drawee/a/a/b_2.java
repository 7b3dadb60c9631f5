/*
 * Stand-in for an obfuscated Fresco name (com.facebook.drawee.a.a.b, here b_2: not served as
 * written): Fresco's entry point, written from its caller (FrescoManager: b_2.a(context, config));
 * hands on to Fresco 1.13's Fresco.initialize; c() (CacheSimpleDraweeView) its image pipeline, b() (DebugBar) its image pipeline factory.
 */
package com.facebook.drawee.a.a;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.d.g;
import com.facebook.imagepipeline.d.h;
import com.facebook.imagepipeline.d.j;

public class b_2 {

    /**
     * Initialises Fresco with the configuration.
     */
    public static void a(Context context, h config) {
        Fresco.initialize(context, config.getConfig());
    }

    /**
     * The image pipeline factory (PostProcessorCacheDraweeView reaches the bitmap memory cache
     * through it).
     */
    public static j b() {
        return j.a();
    }

    /**
     * The image pipeline.
     */
    public static g c() {
        return new g(Fresco.getImagePipeline());
    }
}
