package com.c.a.a.a;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the bitmap bin of an outside bitmap-manager library (obfuscated com.c.a.a.a, not
 * served), written from its callers (the web view element's snapshot, the reader's debug bar):
 * bitmaps given back with a(Bitmap) wait in the bin and are handed out again by
 * a(width, height, config) when one of that size and config is there; a() empties the bin.
 */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private final List<Bitmap> bin = new ArrayList<Bitmap>();

    /** @return the bin */
    public static b_2 b() {
        return INSTANCE;
    }

    /**
     * @return a bitmap of that size and config: one from the bin (cleared), or a new one
     */
    public synchronized Bitmap a(int width, int height, Bitmap.Config config) {
        for (Iterator<Bitmap> it = bin.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /** Puts a bitmap no longer used in the bin. */
    public synchronized void a(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && !bin.contains(bitmap)) {
            bin.add(bitmap);
        }
    }

    /** Empties the bin, recycling its bitmaps. */
    public synchronized void a() {
        for (Bitmap bitmap : bin) {
            bitmap.recycle();
        }
        bin.clear();
    }
}
