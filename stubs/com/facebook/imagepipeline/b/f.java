/*
 * Stand-in for an obfuscated Fresco name (not served under this name), written from its callers:
 * the image pipeline (ImagePipeline), handing on to the served one.
 */
package com.facebook.imagepipeline.b;

import com.facebook.imagepipeline.core.ImagePipeline;

public class f {
    final ImagePipeline pipeline;

    public f(ImagePipeline pipeline) {
        this.pipeline = pipeline;
    }
}
