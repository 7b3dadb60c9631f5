/*
 * Declares an observable that takes item listeners, plus a bounds contract that returns a non-null
 * RectF; ItemListener declares no callbacks.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.RectF;
import android.support.annotation.NonNull;

public interface AnnotationObserver extends ReaderObservable {
    void addListener(@NonNull ItemListener listener);
    void removeListener(@NonNull ItemListener listener);

    interface BoundsProvider {
        @NonNull
        RectF getBounds();
    }

    interface ItemListener {
    }
}
