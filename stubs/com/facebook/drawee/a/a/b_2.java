/*
 * Stand-in for an obfuscated Fresco name (com.facebook.drawee.a.a.b, here b_2: not served as
 * written): Fresco's entry point; c() (CacheSimpleDraweeView) hands on to Fresco 1.13's
 * Fresco.getImagePipeline, b() (DebugBar) to its image pipeline factory.
 */
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.d.g;
import com.facebook.imagepipeline.d.j;

public class b_2 {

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
