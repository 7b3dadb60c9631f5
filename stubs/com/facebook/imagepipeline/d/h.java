/*
 * Stand-in for an obfuscated Fresco name (not served under this name), written from its callers:
 * the image pipeline's configuration (ImagePipelineConfig), built by the served Fresco.
 */
package com.facebook.imagepipeline.d;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class h {
    final ImagePipelineConfig config;

    h(ImagePipelineConfig config) {
        this.config = config;
    }

    /** @return the served configuration. */
    public ImagePipelineConfig getConfig() {
        return config;
    }

    /** A builder of the default configuration for the context (newBuilder). */
    public static Builder a(Context context) {
        return new Builder(ImagePipelineConfig.newBuilder(context));
    }

    public static class Builder {
        private final ImagePipelineConfig.Builder builder;

        Builder(ImagePipelineConfig.Builder builder) {
            this.builder = builder;
        }

        /** Builds the configuration (build). */
        public h a() {
            return new h(builder.build());
        }
    }
}
