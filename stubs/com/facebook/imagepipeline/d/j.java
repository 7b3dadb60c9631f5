/*
 * Stand-in for an obfuscated Fresco name (not served under this name), written from its callers:
 * the image pipeline factory (ImagePipelineFactory), handing on to the served one.
 */
package com.facebook.imagepipeline.d;

import com.facebook.imagepipeline.b.f;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class j {
    private final ImagePipelineFactory factory;

    private j(ImagePipelineFactory factory) {
        this.factory = factory;
    }

    /** The factory set up by Fresco's initialisation (getInstance). */
    public static j a() {
        return new j(ImagePipelineFactory.getInstance());
    }

    /** The image pipeline (getImagePipeline). */
    public f i() {
        return new f(factory.getImagePipeline());
    }
}
