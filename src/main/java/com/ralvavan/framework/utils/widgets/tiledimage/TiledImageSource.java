/*
 * Describes one scaled rendition of an image cut into tiles, with its scale, size, tile fetch,
 * return and lookup. Every member except getTile and the size getters is marked for the UI thread.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

public interface TiledImageSource {
    float getScale();

    int getWidth();

    int getHeight();

    @Nullable
    Bitmap getTile(int x, int y);

    @UiThread
    void putTile(int x, int y, @NonNull Bitmap bitmap);

    @UiThread
    boolean hasTile(int x, int y);

    @UiThread
    void release();

    @UiThread
    void acquire();
}
