package com.ralvavan.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's memory cache of decoded bitmaps, limited to an eighth of the heap: when full,
 * the bitmaps used least recently are dropped. A listener tied to an entry (by get or put) is told
 * when that entry leaves the cache.
 */
public class BitmapCache {

    /** Above this share of its size, the cache counts as near its limit. */
    private static final float NEAR_LIMIT = 0.9f;

    private static BitmapCache instance;

    private final Map<String, OnEntryRemovedListener> listeners = new HashMap<String, OnEntryRemovedListener>();

    private final LruCache<String, Bitmap> cache;

    private BitmapCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                OnEntryRemovedListener listener;
                synchronized (listeners) {
                    listener = newValue == null ? listeners.remove(key) : listeners.get(key);
                }
                if (listener != null) {
                    listener.onEntryRemoved(evicted, key, oldValue, newValue);
                }
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }

    /**
     * @return the bitmap of the key, or null
     */
    public Bitmap get(String key) {
        return get(key, null);
    }

    /**
     * @param listener if not null, told when this entry leaves the cache
     * @return the bitmap of the key, or null
     */
    public Bitmap get(String key, OnEntryRemovedListener listener) {
        Bitmap bitmap = cache.get(key);
        if (listener != null && bitmap != null) {
            synchronized (listeners) {
                listeners.put(key, listener);
            }
        }
        return bitmap;
    }

    /**
     * @param listener if not null, told when this entry leaves the cache
     */
    public void put(String key, Bitmap bitmap, OnEntryRemovedListener listener) {
        if (key == null || bitmap == null) {
            return;
        }
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(key, listener);
            }
        }
        cache.put(key, bitmap);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.evictAll();
    }

    /**
     * Writes the cache's use (size, hits, misses, evictions) to the log.
     */
    public void dumpStats() {
        Log.d("BitmapCache", cache.toString() + " size=" + cache.size() + "/" + cache.maxSize()
                + " puts=" + cache.putCount() + " evictions=" + cache.evictionCount());
    }

    /**
     * @return true when the cache is almost full
     */
    public boolean isNearLimit() {
        return cache.size() > cache.maxSize() * NEAR_LIMIT;
    }
}
