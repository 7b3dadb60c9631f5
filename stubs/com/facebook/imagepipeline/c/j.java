/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.c.j: not served as written),
 * written from its caller (PostProcessorCacheDraweeView: j.a().a(request, callerContext) gives the
 * key a processed image is kept under in the memory cache): the cache key factory, handing on to
 * Fresco 1.13's served DefaultCacheKeyFactory.
 */
package com.facebook.imagepipeline.c;

import com.facebook.c.a.d;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;

public class j {

    private final DefaultCacheKeyFactory factory;

    private j(DefaultCacheKeyFactory factory) {
        this.factory = factory;
    }

    /**
     * @return the default cache key factory
     */
    public static j a() {
        return new j(DefaultCacheKeyFactory.getInstance());
    }

    /**
     * The key of the request's decoded image in the bitmap memory cache (the key the pipeline
     * looks a plain request up under).
     */
    public d a(ImageRequest request, Object callerContext) {
        return new d(factory.getBitmapCacheKey(request, callerContext));
    }
}
