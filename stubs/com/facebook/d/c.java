/*
 * Stand-in for an obfuscated Fresco name (com.facebook.d.c: not served as written), written from
 * its caller (CacheSimpleDraweeView: b() finished, d() the result, a(subscriber, executor)):
 * Fresco's DataSource of a decoded image, handing on to the served Fresco 1.13 DataSource; its
 * result is a reference (a_2) to the image (b_2, or c for a bitmap).
 */
package com.facebook.d;

import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.common.references.a_2;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.b_2;

import java.util.concurrent.Executor;

public class c<T> {

    private final DataSource<CloseableReference<CloseableImage>> source;

    public c(DataSource<CloseableReference<CloseableImage>> source) {
        this.source = source;
    }

    /**
     * True when the data source has its final result or has failed.
     */
    public boolean b() {
        return source.isFinished();
    }

    /**
     * The current result as a new reference the caller closes, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public T d() {
        final CloseableReference<CloseableImage> reference = source.getResult();
        if (reference == null) {
            return null;
        }
        CloseableImage image = reference.get();
        b_2 value = image instanceof CloseableBitmap
                ? new com.facebook.imagepipeline.image.c((CloseableBitmap) image) : new b_2(image);
        // Closing the returned reference closes the pipeline's reference, not the shared image.
        return (T) new a_2<b_2>(CloseableReference.of(value, new ResourceReleaser<b_2>() {
            @Override
            public void release(b_2 released) {
                CloseableReference.closeSafely(reference);
            }
        }));
    }

    /**
     * Closes the data source (PostProcessorCacheDraweeView), releasing its result.
     */
    public boolean h() {
        return source.close();
    }

    /**
     * Subscribes the subscriber; its calls run on the executor.
     */
    public void a(final e<T> subscriber, Executor executor) {
        source.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                subscriber.b(c.this);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                subscriber.a(c.this);
            }
        }, executor);
    }
}
