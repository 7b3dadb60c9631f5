/*
 * Maps a bitmap pixel configuration to the number of bytes each pixel takes in memory.
 */
package com.ralvavan.framework.utils.drawing;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public class BitmapConfigUtils {
    /**
     * ARGB_4444 and RGB_565 share 2 bytes; any config not listed throws IllegalArgumentException.
     */
    public static int bytesPerPixel(@NonNull Bitmap.Config config) {
        // Multiplying by width and height gives the pixel data size: a 100x100 ARGB_8888 bitmap
        // takes 40000 bytes.
        switch (config) {
            case ALPHA_8:
                return 1;
            case ARGB_4444:
            case RGB_565:
                return 2;
            case ARGB_8888:
                return 4;
            default:
                throw new IllegalArgumentException("Illegal configuration");
        }
    }
}
