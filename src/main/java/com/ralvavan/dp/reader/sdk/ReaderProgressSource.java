/*
 * Declares a releasable progress source that adds and removes listeners, each of which receives a
 * progress value, a delta and a total.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

public interface ReaderProgressSource extends ReaderObservable {
    void addListener(@NonNull ProgressListener2 listener);
    void removeListener(@NonNull ProgressListener2 listener);

    public interface ProgressListener2 {
        @UiThread
        void onProgress(float progress, long delta, long total);
    }
}
