/*
 * Keeps one process-wide queue of spare bitmaps. Tiles hand their bitmap back to it on reset and
 * take one from it before rendering, so a tile can reuse a bitmap instead of allocating a new one.
 * The queue is concurrent, so release and acquire may run on different threads, and acquire
 * returns null when the queue is empty. A nested background task can fill the queue ahead of time
 * with square ARGB_8888 bitmaps.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.utils.os.Task;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Bitmap pool to reuse bitmaps and avoid multiple allocations.
 */
public class BitmapPool {

    private BitmapPool() {
        Runtime.getRuntime().maxMemory();
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and JVM class
         * initialization creates the instance once even when callers arrive at the same time.
         */
        private static BitmapPool instance = new BitmapPool();
    }

    public static BitmapPool getInstance() {
        return InstanceHolder.instance;
    }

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

    static class FillPoolTask extends Task {
        BitmapPool pool;
        int count;
        int size;

        @Override
        public Object doInBackground() {
            return createBitmaps();
        }

        @Override
        public void postExecute(Object obj) {
            onBitmapsCreated((List)obj);
        }

        public List<Bitmap> createBitmaps() {
            try {
                int i = 0;
                while (i < count) {
                    // Each bitmap goes into the pool as soon as it is made, with a 10 ms pause
                    // between allocations; the method returns null, so onBitmapsCreated receives
                    // null.
                    Bitmap bitmapInstance = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    pool.pool.add(bitmapInstance);
                    Thread.sleep(10L);
                    i++;
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        public void onBitmapsCreated(List<Bitmap> l) {
        }

        protected FillPoolTask() {
            super(null);
        }
    }
}
