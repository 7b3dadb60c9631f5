/*
 * Stand-in for an obfuscated Fresco name (not served under this name), written from its callers:
 * Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco), handing on to the served
 * one.
 */
package com.facebook.drawee.a.a;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.d.h;

public class b_2 {
    /** Initialises Fresco with the configuration (initialize). */
    public static void a(Context context, h config) {
        Fresco.initialize(context, config.getConfig());
    }
}
