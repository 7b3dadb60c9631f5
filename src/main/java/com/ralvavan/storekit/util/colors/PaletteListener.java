/*
 * Callback that receives a generated Palette, which may be null.
 */
package com.ralvavan.storekit.util.colors;

import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

public interface PaletteListener {
    void onPaletteGenerated(@Nullable final Palette palette);
}
