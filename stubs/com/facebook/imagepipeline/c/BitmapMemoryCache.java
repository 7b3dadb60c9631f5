/*
 * Stand-in for the bitmap memory cache of Fresco's obfuscated pipeline factory (not served as
 * written; the caller names no type: PostProcessorCacheDraweeView calls
 * com.facebook.drawee.a.a.b_2.b().b().a(key, reference) to keep a processed image): hands on to
 * Fresco 1.13's served bitmap CountingMemoryCache.
 */
package com.facebook.imagepipeline.c;

import android.graphics.Bitmap;

import com.facebook.c.a.d;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.common.references.a_2;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.b_2;

public class BitmapMemoryCache {

    private final CountingMemoryCache<CacheKey, CloseableImage> cache;

    public BitmapMemoryCache(CountingMemoryCache<CacheKey, CloseableImage> cache) {
        this.cache = cache;
    }

    /**
     * Keeps the image of the reference under the key; the image shares its bitmap with the one
     * given, which the caller still closes.
     *
     * @return a reference to the cached image, that the caller closes; null when nothing was kept
     * (only bitmap images are kept)
     */
    public a_2<b_2> a(d key, a_2<b_2> reference) {
        CloseableImage image = reference.a().getImage();
        if (!(image instanceof CloseableStaticBitmap)) {
            return null;
        }
        CloseableStaticBitmap bitmapImage = (CloseableStaticBitmap) image;
        CloseableReference<Bitmap> bitmap = bitmapImage.cloneUnderlyingBitmapReference();
        if (bitmap == null) {
            return null;
        }
        CloseableReference<CloseableImage> value = CloseableReference.<CloseableImage>of(
                new CloseableStaticBitmap(bitmap, bitmapImage.getQualityInfo(), bitmapImage.getRotationAngle()));
        final CloseableReference<CloseableImage> cached;
        try {
            cached = cache.cache(key.get(), value);
        } finally {
            CloseableReference.closeSafely(value);
            CloseableReference.closeSafely(bitmap);
        }
        if (cached == null) {
            return null;
        }
        CloseableImage cachedImage = cached.get();
        b_2 result = cachedImage instanceof CloseableBitmap
                ? new com.facebook.imagepipeline.image.c((CloseableBitmap) cachedImage) : new b_2(cachedImage);
        // Closing the returned reference closes the cache's reference, not the shared image.
        return new a_2<b_2>(CloseableReference.of(result, new ResourceReleaser<b_2>() {
            @Override
            public void release(b_2 released) {
                CloseableReference.closeSafely(cached);
            }
        }));
    }
}
