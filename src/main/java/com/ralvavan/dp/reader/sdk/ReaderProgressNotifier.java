/*
 * Forwards progress from an internal ProgressObserver to registered ProgressListener2 listeners.
 * The constructor creates the observer and subscribes this object to it, and release unsubscribes
 * and releases it.
 */
package com.ralvavan.dp.reader.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralvavan.framework.utils.ProgressUtils.ProgressObserver;

import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderProgressNotifier implements ReaderProgressSource, ProgressObserver.OnProgressListener {
    private ProgressObserver progressObserver;
    private Activity activity;
    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch iterates.
     */
    private CopyOnWriteArrayList<ProgressListener2> listeners = new CopyOnWriteArrayList<>();

    public ReaderProgressNotifier(Activity activity) {
        progressObserver = new ProgressObserver();
        progressObserver.addListener(this);
        this.activity = activity;
    }

    @Override
    public void addListener(@NonNull ProgressListener2 listener) {
        // Null is ignored, despite the non-null annotation.
        if (listener != null)
            listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull ProgressListener2 listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    private void dispatchProgress(float progress, long delta, long total) {
        for (ProgressListener2 listener : listeners) {
            listener.onProgress(progress, delta, total);
        }
    }

    @Override
    public void release() {
        this.progressObserver.removeListener(this);
        this.progressObserver.release();
    }

    @Override
    public void onProgress(final float progress, final long delta, final long total) {
        dispatchProgress(progress, delta, total);
    }
}
