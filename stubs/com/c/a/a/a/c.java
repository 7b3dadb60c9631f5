package com.c.a.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the bitmap manager of an outside bitmap-manager library (obfuscated com.c.a.a.a,
 * not served), written from its callers (the animated image test, the reader's debug bar):
 * a(File) gives the key of an image file, a(key, config, sampleSize, width, height, region) a
 * request (h) that a_2 loads in the background; decoded bitmaps stay in a memory cache that a()
 * empties and b() logs.
 */
public class c {

    private static final String TAG = "BitmapManager";

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static int hits;
    private static int misses;

    /**
     * A bitmap to load: the file, its decoding config and sample size, the size to scale it to
     * (0 keeps the decoded size) and the part of the image to decode (null for all).
     */
    public static class h {
        final String path;
        final Bitmap.Config config;
        final int sampleSize;
        final int width;
        final int height;
        final Rect region;

        h(String path, Bitmap.Config config, int sampleSize, int width, int height, Rect region) {
            this.path = path;
            this.config = config;
            this.sampleSize = Math.max(1, sampleSize);
            this.width = width;
            this.height = height;
            this.region = region;
        }

        String key() {
            return path + '|' + config + '|' + sampleSize + '|' + width + 'x' + height + '|' + region;
        }

        /**
         * @return the bitmap, from the cache or decoded (then cached); null if it can't be read
         */
        Bitmap load() {
            String key = key();
            Bitmap bitmap = CACHE.get(key);
            synchronized (c.class) {
                if (bitmap != null) {
                    hits++;
                    return bitmap;
                }
                misses++;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            options.inSampleSize = sampleSize;
            if (region != null) {
                try {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
                    bitmap = decoder.decodeRegion(region, options);
                    decoder.recycle();
                } catch (IOException e) {
                    Log.w(TAG, "Cannot read " + path, e);
                    return null;
                }
            } else {
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            if (bitmap == null) {
                return null;
            }
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            CACHE.put(key, bitmap);
            return bitmap;
        }
    }

    /** @return the key of an image file */
    public static String a(File file) {
        return file.getAbsolutePath();
    }

    /** @return the request for the image under that key */
    public static h a(String key, Bitmap.Config config, int sampleSize, int width, int height, Rect region) {
        return new h(key, config, sampleSize, width, height, region);
    }

    /** Evicts all the bitmaps of the memory cache. */
    public static void a() {
        CACHE.evictAll();
    }

    /** Logs the cache's use: size, hits and misses. */
    public static synchronized void b() {
        Log.d(TAG, "cache " + CACHE.size() + "/" + CACHE.maxSize() + " bytes, " + hits + " hits, " + misses + " misses");
    }
}
