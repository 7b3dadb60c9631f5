/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.d.j, not served as written):
 * the image pipeline factory, written from its caller (FrescoManager: j.a().i()); hands on to
 * Fresco 1.13's ImagePipelineFactory; b() (PostProcessorCacheDraweeView) its bitmap memory cache.
 */
package com.facebook.imagepipeline.d;

import com.facebook.imagepipeline.b.f;
import com.facebook.imagepipeline.c.BitmapMemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class j {

    private final ImagePipelineFactory factory;

    private j(ImagePipelineFactory factory) {
        this.factory = factory;
    }

    /**
     * @return the factory Fresco was initialised with
     */
    public static j a() {
        return new j(ImagePipelineFactory.getInstance());
    }

    /**
     * @return the memory cache of the decoded bitmaps
     */
    public BitmapMemoryCache b() {
        return new BitmapMemoryCache(factory.getBitmapCountingMemoryCache());
    }

    /**
     * @return the factory's platform bitmap factory
     */
    public f i() {
        return new f(factory.getPlatformBitmapFactory());
    }
}
