/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.request.a, here a_2: not
 * served as written), written from its caller (PostProcessorCacheDraweeView.StoreKitBasePostProcessor:
 * a() the name, a(bitmap, bitmapFactory) the processing, super.a(...) the plain copy): Fresco 1.13's
 * served BasePostprocessor, whose calls hand on to these names.
 */
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.b.f;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

public abstract class a_2 extends BasePostprocessor {

    /**
     * The name of the post processor.
     */
    public String a() {
        return super.getName();
    }

    /**
     * Processes the bitmap into a new one made by the factory; by default a plain copy.
     */
    public com.facebook.common.references.a_2<Bitmap> a(Bitmap sourceBitmap, f bitmapFactory) {
        return new com.facebook.common.references.a_2<Bitmap>(super.process(sourceBitmap, bitmapFactory.get()));
    }

    @Override
    public String getName() {
        return a();
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        com.facebook.common.references.a_2<Bitmap> reference = a(sourceBitmap, new f(bitmapFactory));
        return reference != null ? reference.getReference() : null;
    }
}
