/*
 * Copies the bitmap held by a Fresco image reference into a new mutable Bitmap, optionally wrapped
 * in a BitmapDrawable. The caller keeps ownership of the reference and still has to close it.
 */
package com.ralvavan.framework.utils.fresco;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

public class BitmapUtils2 {

    public static Bitmap cloneBitmap(CloseableReference<? extends CloseableImage> image) {
        // A null or closed reference fails here with IllegalArgumentException before the image is
        // read.
        Preconditions.checkArgument(CloseableReference.isValid(image));
        CloseableImage imageClosable = image.get();
        // Only images of type CloseableBitmap are supported; anything else throws.
        if (!(imageClosable instanceof CloseableBitmap)) {
            throw new UnsupportedOperationException("Unrecognized image class: " + imageClosable);
        }
        Bitmap bitmap = ((CloseableBitmap)imageClosable).getUnderlyingBitmap();
        // The copy keeps the source config and is mutable, so it can be drawn on independently of
        // the pipeline's bitmap.
        return bitmap.copy(bitmap.getConfig(), true);
    }

    public static BitmapDrawable toDrawable(Resources resources, CloseableReference<CloseableImage> image) {
        // The reference is not closed here, and the drawable holds only the copy.
        return new BitmapDrawable(resources, cloneBitmap(image));
    }
}
