/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.d.j, not served as written):
 * the image pipeline factory, written from its caller (FrescoManager: j.a().i()); hands on to
 * Fresco 1.13's ImagePipelineFactory; b() and d() (DebugBar) its bitmap and encoded memory caches,
 * whose a() is the count of entries and b() their size in bytes.
 */
package com.facebook.imagepipeline.d;

import com.facebook.imagepipeline.b.f;
import com.facebook.imagepipeline.c.BitmapMemoryCache;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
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

    /**
     * @return the memory cache of the encoded images
     */
    public CountingCache d() {
        return new CountingCache(factory.getEncodedCountingMemoryCache());
    }

    /**
     * A counting memory cache of the pipeline.
     */
    public static class CountingCache {

        private final CountingMemoryCache<?, ?> cache;

        CountingCache(CountingMemoryCache<?, ?> cache) {
            this.cache = cache;
        }

        /**
         * @return the number of entries
         */
        public int a() {
            return cache.getCount();
        }

        /**
         * @return the size of the entries in bytes
         */
        public int b() {
            return cache.getSizeInBytes();
        }
    }
}
