/*
 * Stand-in for an obfuscated Fresco name (com.facebook.drawee.generic.a, here a_2: not served as
 * written), written from its caller (TiledImageView: new a_2(resources).a(0).s()): the served
 * Fresco 1.13 GenericDraweeHierarchyBuilder under short names.
 */
package com.facebook.drawee.generic;

import android.content.res.Resources;

public class a_2 extends GenericDraweeHierarchyBuilder {

    public a_2(Resources resources) {
        super(resources);
    }

    /**
     * Sets the fade duration in milliseconds.
     */
    public a_2 a(int fadeDuration) {
        setFadeDuration(fadeDuration);
        return this;
    }

    /**
     * Builds the hierarchy.
     */
    public GenericDraweeHierarchy s() {
        return build();
    }
}
