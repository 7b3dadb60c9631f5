/*
 * Supplies an Android Context taken from a reader view that is held only through a weak reference,
 * so this object does not keep the view alive.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.model;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.dp.reader.engine.ReaderView;

import java.lang.ref.WeakReference;

public class ReaderContext implements ContextProvider {
    private WeakReference<ReaderView> engineRef;
    private WeakReference<AppCompatActivity> activityRef;

    public ReaderContext(ReaderView engine, AppCompatActivity activity) {
        this.engineRef = new WeakReference<>(engine);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public Context getContext() {
        ReaderView engineView = engineRef.get();
        // Returns null once the view has been garbage collected; otherwise the application
        // context, which outlives the view.
        return engineView == null ? null : engineView.getContext().getApplicationContext();
    }
}
