/*
 * Single callback that receives a Rect each time one changes.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Rect;

public interface RectListener {

    void onRectChanged(Rect rect);

}
