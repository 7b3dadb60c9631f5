package com.facebook.drawee.drawable;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for an obfuscated Fresco name (not served under this name), written from its callers:
 * a drawable drawn with a scale type, as Fresco's served {@link ScaleTypeDrawable} does.
 */
public class n extends ScaleTypeDrawable {

    public n(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        super(drawable, scaleType);
    }
}
