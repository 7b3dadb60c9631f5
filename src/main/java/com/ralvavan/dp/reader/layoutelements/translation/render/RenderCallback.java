/*
 * Receives a rendered spread bitmap, or a notice that the renderer finished initialising and
 * dropped the callback.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.graphics.Bitmap;

public interface RenderCallback {
    void onBitmapReady(Bitmap bitmap);
    void onFlushed();
}
