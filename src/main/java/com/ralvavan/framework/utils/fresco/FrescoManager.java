package com.ralvavan.framework.utils.fresco;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class FrescoManager {

    private static ImagePipelineConfig config = null;
    private static PlatformBitmapFactory platformBitmapFactory = null;

    public static void init(final Context context) {
        // Java buffers and no native code: Fresco's native library (libimagepipeline.so) is not
        // on this host, and without it the requests never finish.
        config = ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();

        // Initialize Fresco
        Fresco.initialize(context, config);

        // Read only after the Fresco initializer above; getPlatformBitmapFactory returns null until
        // init has run.
        platformBitmapFactory = ImagePipelineFactory.getInstance().getPlatformBitmapFactory();
    }

    public static PlatformBitmapFactory getPlatformBitmapFactory() {
        return platformBitmapFactory;
    }
}
