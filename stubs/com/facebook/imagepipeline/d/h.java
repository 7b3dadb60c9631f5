/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.d.h, not served as written):
 * the image pipeline's configuration, written from its caller (FrescoManager: h.a(context).a());
 * hands on to Fresco 1.13's ImagePipelineConfig.
 */
package com.facebook.imagepipeline.d;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class h {

    private final ImagePipelineConfig config;

    h(ImagePipelineConfig config) {
        this.config = config;
    }

    public ImagePipelineConfig getConfig() {
        return config;
    }

    /**
     * @return a builder of the default configuration for the context
     */
    public static Builder a(Context context) {
        return new Builder(ImagePipelineConfig.newBuilder(context));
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
