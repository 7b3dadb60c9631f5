/*
 * Stand-in for an obfuscated Fresco name (com.facebook.drawee.a.a.d: not served as written),
 * written from its caller (TiledImageView: b_2.a().a(uri).a(listener).a(oldController).i()): the
 * controller builder, handing on to Fresco 1.13's PipelineDraweeControllerBuilder; b(request) and
 * c(request) (CacheSimpleDraweeView) set the image and its low-resolution first image.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.controller.a_2;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class d {

    private final PipelineDraweeControllerBuilder builder;

    d(PipelineDraweeControllerBuilder builder) {
        this.builder = builder;
    }

    /**
     * Sets the image to load.
     */
    public d a(Uri uri) {
        builder.setUri(uri);
        return this;
    }

    /**
     * Sets the request of the image to load.
     */
    public d b(ImageRequest request) {
        builder.setImageRequest(request);
        return this;
    }

    /**
     * Sets the request of a low-resolution image shown first.
     */
    public d c(ImageRequest request) {
        builder.setLowResImageRequest(request);
        return this;
    }

    /**
     * Sets the listener told when the image is set or fails.
     */
    public d a(ControllerListener listener) {
        builder.setControllerListener(listener);
        return this;
    }

    /**
     * Sets the controller the new one replaces, so it can be reused.
     */
    public d a(DraweeController oldController) {
        builder.setOldController(oldController);
        return this;
    }

    /**
     * Builds the controller.
     */
    public a_2 i() {
        return new a_2(builder.build());
    }
}
