package com.ralvavan.framework.utils.d;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.common.internal.Preconditions;
import com.facebook.imagepipeline.image.c;

public class BitmapUtils2 {

    /**
     * Returns a mutable copy, so the caller can change it without touching the referenced image.
     */
    public static Bitmap cloneBitmap(com.facebook.common.references.a_2<? extends com.facebook.imagepipeline.image.b_2> image) {
        Preconditions.checkArgument(com.facebook.common.references.a_2.a(image));
        com.facebook.imagepipeline.image.b_2 imageClosable = image.a();
        // Only images of type c are supported; anything else throws.
        if (!(imageClosable instanceof c)) {
            throw new UnsupportedOperationException("Unrecognized image class: " + imageClosable);
        }
        Bitmap bitmap = ((c)imageClosable).a();
        // Keeps the source config; true makes the copy mutable.
        return bitmap.copy(bitmap.getConfig(), true);
    }

    public static BitmapDrawable toDrawable(Resources resources, com.facebook.common.references.a_2<com.facebook.imagepipeline.image.b_2> image) {
        // The drawable wraps the copy, not the image's own bitmap.
        return new BitmapDrawable(resources, cloneBitmap(image));
    }
}
