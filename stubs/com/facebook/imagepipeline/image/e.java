/*
 * Stand-in for an obfuscated Fresco name (com.facebook.imagepipeline.image.e: not served as
 * written), written from its caller (PostProcessorCacheDraweeView: e.a, the quality of a bitmap
 * image made from a processed bitmap): Fresco 1.13's served ImmutableQualityInfo.
 */
package com.facebook.imagepipeline.image;

public final class e {

    /**
     * Full quality.
     */
    public static final QualityInfo a = ImmutableQualityInfo.FULL_QUALITY;

    private e() {
    }
}
