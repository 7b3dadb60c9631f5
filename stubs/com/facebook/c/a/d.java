/*
 * Stand-in for an obfuscated Fresco name (com.facebook.c.a.d: not served as written), written from
 * its caller (PostProcessorCacheDraweeView: the key j.a().a(request, this) gives, handed to the
 * bitmap memory cache): Fresco's cache key, holding Fresco 1.13's served CacheKey.
 */
package com.facebook.c.a;

import com.facebook.cache.common.CacheKey;

public class d {

    private final CacheKey key;

    public d(CacheKey key) {
        this.key = key;
    }

    /**
     * The served Fresco key this name stands for.
     */
    public CacheKey get() {
        return key;
    }
}
