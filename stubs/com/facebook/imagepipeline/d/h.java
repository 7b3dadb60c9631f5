/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.d.h, not served as written):
 * the image pipeline's configuration, written from its caller (FrescoManager: h.a(context).a());
 * hands on to Fresco 1.13's ImagePipelineConfig. The default configuration keeps its memory chunks
 * and transcodes in Fresco's native library (libimagepipeline.so), which this host lacks (SoLoader
 * finds no such DSO and the requests never finish): it takes Java buffers and no native code.
 */
package com.facebook.imagepipeline.d;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class h {

    private final ImagePipelineConfig config;

    h(ImagePipelineConfig config) {
        this.config = config;
    }

    public ImagePipelineConfig getConfig() {
        return config;
    }

    /**
     * @return a builder of the configuration for the context (Java buffers, no native code)
     */
    public static Builder a(Context context) {
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        return new Builder(builder);
    }

    public static class Builder {

        private final ImagePipelineConfig.Builder builder;

        Builder(ImagePipelineConfig.Builder builder) {
            this.builder = builder;
        }

        /**
         * @return the configuration built
         */
        public h a() {
            return new h(builder.build());
        }
    }
}
