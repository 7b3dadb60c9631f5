/*
 * Creates reader services on demand from an integer service code, caches each one in a
 * SparseArray, and releases them all together. getService checks the cache and falls back to
 * createMenuItem. destroyServices releases every cached service and empties the cache, so later
 * getService calls build fresh instances.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

public class AVEReaderContext extends AppCompatActivity {

    /**
     * Keyed by service code, and holds only services that were built successfully.
     */
    final SparseArray<Releasable> services = new SparseArray<>();

    public Releasable getService(int featureCode) {
        int index = services.indexOfKey(featureCode);
        Releasable service;

        // Spawn the requested feature
        if (index >= 0) {
            service = services.valueAt(index);
        } else {
            // A null result, from an unknown code or a failed constructor, is not cached, so every
            // later request for that code tries to build it again.
            service = createMenuItem(featureCode);

            if (service != null) {
                // The key was just found absent; SparseArray.append is fastest when keys arrive in
                // rising order but still accepts any order.
                services.append(featureCode, service);
            }
        }

        return service;
    }

    private Releasable createMenuItem(int featureCode) {
        // Every service constructor takes a ReaderActivity, so this class works only as a
        // ReaderActivity subclass.
        if (this instanceof ReaderActivity == false)
            throw new IllegalStateException("AVEReaderContext should be a ReaderActivity");

        ReaderActivity readerActivity = (ReaderActivity) this;

        try {
            // Service codes
            switch (featureCode) {
                case 0:
                    return new ReaderNavigator(readerActivity);
                case 1:
                    return new SearchApiImpl(readerActivity);
                case 2:
                    return new HighlightApiImpl(readerActivity);
                case 3:
                    return new AttachmentApiImpl(readerActivity);
                case 6:
                    return new EventBusServiceImpl(readerActivity);
                case 7:
                    return new AnnotationManager(readerActivity);
                case 8:
                    return new ChapterTracker(readerActivity);
                case 9:
                    return new UserInterfaceServiceImpl(readerActivity);
                case 11:
                    return new ReaderProgressNotifier(readerActivity);
                default:
                    return null;
            }
        } catch (Exception e) {
            // Construction failures are logged and turned into null, so the caller sees the same
            // result as for an unknown code.
            Log.e(AVEReaderContext.class.getSimpleName(), "Couldn't initialize service code: " + featureCode + ", stack trace:");

            e.printStackTrace();

            return null;
        }
    }

    protected void destroyServices() {
        int itemCount = services.size();

        for (int i = 0; i < itemCount; i++) {
            services.valueAt(i).release();
        }

        services.clear();
    }
}
