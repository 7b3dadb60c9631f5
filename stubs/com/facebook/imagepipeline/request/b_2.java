/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.request.b, here b_2: not
 * served as written), written from its callers (CacheSimpleDraweeView: b_2.a(url) handed to a
 * controller builder): the served Fresco 1.13 ImageRequest.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class b_2 extends ImageRequest {

    protected b_2(ImageRequestBuilder builder) {
        super(builder);
    }

    /**
     * A request for the image at the url; null for a null or empty url.
     */
    public static b_2 a(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        return new b_2(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)));
    }
}
