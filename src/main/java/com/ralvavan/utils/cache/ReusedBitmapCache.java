package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A pool of bitmaps no longer shown, kept to be drawn into again instead of allocating new ones of
 * the same size. Holds at most MAX_SIZE bitmaps; the oldest is dropped beyond.
 */
public class ReusedBitmapCache {

    private static final int MAX_SIZE = 6;

    private static ReusedBitmapCache instance;

    private final LinkedList<Bitmap> pool = new LinkedList<Bitmap>();

    public static synchronized ReusedBitmapCache getInstance() {
        if (instance == null) {
            instance = new ReusedBitmapCache();
        }
        return instance;
    }

    public synchronized void add(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        pool.addLast(bitmap);
        if (pool.size() > MAX_SIZE) {
            pool.removeFirst();
        }
    }

    /**
     * @return a pooled bitmap of that size, taken out of the pool, or null when there is none
     */
    public synchronized Bitmap remove(int width, int height) {
        Iterator<Bitmap> iterator = pool.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            if (bitmap.isRecycled()) {
                iterator.remove();
            } else if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                iterator.remove();
                return bitmap;
            }
        }
        return null;
    }
}
