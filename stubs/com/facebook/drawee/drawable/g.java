/*
 * Stand-in for an obfuscated Fresco name (com.facebook.drawee.drawable.g, not served as written):
 * the drawable that forwards to an underlying drawable, written from its caller
 * (ColorOverlayDrawable: constructor and draw); hands on to Fresco 1.13's ForwardingDrawable.
 */
package com.facebook.drawee.drawable;

import android.graphics.drawable.Drawable;

public class g extends ForwardingDrawable {

    public g(Drawable drawable) {
        super(drawable);
    }
}
