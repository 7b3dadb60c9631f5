/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.image.b, here b_2: not served
 * as written), written from its caller (BitmapUtils2: the image a reference holds): a closeable
 * image handing on to Fresco 1.13's served CloseableImage; its ImageInfo (CacheSimpleDraweeView
 * hands it to a controller listener) is the image's.
 */
package com.facebook.imagepipeline.image;

import java.io.Closeable;

public class b_2 implements Closeable, ImageInfo {

    protected final CloseableImage image;

    public b_2(CloseableImage image) {
        this.image = image;
    }

    /**
     * The served Fresco image this name stands for.
     */
    public CloseableImage getImage() {
        return image;
    }

    @Override
    public void close() {
        image.close();
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public QualityInfo getQualityInfo() {
        return image.getQualityInfo();
    }
}
