package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Changes a downloaded image before it is cached and shown.
 */
public interface ImageProcessor {

    /**
     * @return the processed image (may be a new bitmap)
     */
    Bitmap processImage(Bitmap bitmap);
}
