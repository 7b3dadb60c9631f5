/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.d.g: not served as written),
 * written from its callers (CacheSimpleDraweeView: b_2.c() gives it, b(request, null) fetches;
 * PostProcessorCacheDraweeView: a(request, null) looks in the memory cache):
 * the image pipeline, handing on to Fresco 1.13's served ImagePipeline.
 */
package com.facebook.imagepipeline.d;

import com.facebook.common.references.a_2;
import com.facebook.d.c;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.b_2;
import com.facebook.imagepipeline.request.ImageRequest;

public class g {

    private final ImagePipeline pipeline;

    public g(ImagePipeline pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * The decoded image of the request if the bitmap memory cache holds it (PostProcessorCacheDraweeView
     * reads the result at once); nothing is fetched.
     */
    public c<a_2<b_2>> a(ImageRequest request, Object callerContext) {
        return new c<a_2<b_2>>(pipeline.fetchImageFromBitmapCache(request, callerContext));
    }

    /**
     * Fetches the decoded image of the request.
     */
    public c<a_2<b_2>> b(ImageRequest request, Object callerContext) {
        return new c<a_2<b_2>>(pipeline.fetchDecodedImage(request, callerContext));
    }
}
