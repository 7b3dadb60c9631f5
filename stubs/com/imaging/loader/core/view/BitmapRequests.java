package com.imaging.loader.core.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;

/*
 * Stand-in for the image loader library com.imaging.loader (not served): called members only,
 * written from the reader's slice element. A request names an image file and how to decode it
 * (bitmap config, sample size, and an optional region); decode() does it with Android's decoders.
 */
public class BitmapRequests {

    /** What to decode: a file, with its decoding options. */
    public static class Request {
        final File file;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int sampleSize = 1;
        int width;
        int height;
        Rect region;

        Request(File file) {
            this.file = file;
        }

        /**
         * Decodes the file, only its region when one is set; null when it cannot be read.
         */
        Bitmap decode() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            options.inSampleSize = Math.max(1, sampleSize);
            if (region == null) {
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), false);
                try {
                    return decoder.decodeRegion(region, options);
                } finally {
                    decoder.recycle();
                }
            } catch (IOException e) {
                return null;
            }
        }
    }

    private BitmapRequests() {
    }

    public static Request fromFile(File file) {
        return new Request(file);
    }

    /**
     * Sets the decoding options of a request: the bitmap config, the sample size, the wanted size
     * (0 for the image's own) and the region of the image to decode (null for all of it).
     */
    public static void configure(Request request, Bitmap.Config config, int sampleSize, int width, int height, Rect region) {
        request.config = config;
        request.sampleSize = sampleSize;
        request.width = width;
        request.height = height;
        request.region = region;
    }
}
