package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

/**
 * Told when the BitmapCache entry it is tied to leaves the cache.
 */
public interface OnEntryRemovedListener {

    /**
     * @param evicted true when the entry was dropped to make room, false when removed or replaced
     * @param key the key of the entry
     * @param oldValue the bitmap that left the cache
     * @param newValue the bitmap that replaced it, or null
     */
    void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);
}
