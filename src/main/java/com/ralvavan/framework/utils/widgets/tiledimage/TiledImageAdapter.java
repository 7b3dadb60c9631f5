/*
 * Supplies an image view with an optional Uri, a ready flag and a tile source per zoom level and
 * scale.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface TiledImageAdapter {

    @Nullable
    Uri getUri();

    boolean isReady();

    @NonNull TiledImageSource getTile(int zoomLevel, float scale);

}
