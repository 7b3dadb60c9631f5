package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.utils.os.Task;

import java.util.List;

class BitmapPool$1 extends Task {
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
            // Adds count square bitmaps of size pixels, pausing 10 ms after each; an interrupt
            // stops early and keeps those already added.
            while (i < count) {
                Bitmap bitmapInstance = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                pool.pool.add(bitmapInstance);
                Thread.sleep(10L);
                i++;
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // Always null, so onBitmapsCreated receives null.
        return null;
    }

    public void onBitmapsCreated(List<Bitmap> l) {
    }

    protected BitmapPool$1() {
        super(null);
    }
}
