package com.ralvavan.framework.utils.d;

import android.content.Context;

import com.facebook.imagepipeline.b.f;
import com.facebook.imagepipeline.d.h;
import com.facebook.imagepipeline.d.j;

public class FrescoManager {

    private static h config = null;
    private static f imagePipeline = null;

    public static void init(final Context context) {
        config = h.a(context)
                .a();

        // Initialize Fresco
        com.facebook.drawee.a.a.b_2.a(context, config);

        // Read only after the Fresco initializer above; getImagePipeline returns null until init
        // has run.
        imagePipeline = j.a().i();
    }

    public static f getImagePipeline() {
        return imagePipeline;
    }
}
