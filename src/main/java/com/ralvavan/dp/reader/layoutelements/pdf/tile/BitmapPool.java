package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Bitmap pool to reuse bitmaps and avoid multiple allocations.
 */
public class BitmapPool {

    private BitmapPool() {
        Runtime.getRuntime().maxMemory();
    }

    private static class InstanceHolder {
        private static BitmapPool instance = new BitmapPool();
    }

    public static BitmapPool getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Unbounded and thread-safe; acquire returns null when empty, and bitmaps of any size are
     * accepted.
     */
    final ConcurrentLinkedQueue<Bitmap> pool = new ConcurrentLinkedQueue<>();

    public void release(Bitmap bitmap) {
        pool.add(bitmap);
    }

    public Bitmap acquire() {
        return pool.poll();
    }

    public void clear() {
        pool.clear();
    }
}
