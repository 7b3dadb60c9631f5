package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A bitmap decoded in the background from a drawable resource or a file (read through the issue's
 * InputStreamFactory), whose result goes to a listener on the main thread.
 *
 * preload starts the decode early; load asks for the result, which the listener gets as soon as
 * the bitmap is ready (at once when it already is). unload frees the bitmap: a load still running
 * then ends with a BitmapUnloadedException. While paused, results wait for resume.
 */
public class BitmapWrapper {

    /**
     * Receives the result of a load.
     */
    public interface BitmapWrapperListener {
        void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap);

        void onInvalidBitmap(BitmapWrapper wrapper, Throwable throwable);
    }

    /**
     * The bitmap was unloaded before its load ended.
     */
    public static class BitmapUnloadedException extends Exception {
        private static final long serialVersionUID = 1L;

        public BitmapUnloadedException() {
            super("The bitmap was unloaded before it was loaded");
        }
    }

    /**
     * Shows the loaded bitmap in an image view.
     */
    public static class SimpleImageViewProviderListener implements BitmapWrapperListener {

        private final ImageView imageView;

        public SimpleImageViewProviderListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable throwable) {
            imageView.setImageDrawable(null);
        }
    }

    private static final ExecutorService decoder = Executors.newSingleThreadExecutor();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    private BitmapWrapperListener listener;

    private int resourceId;

    private String path;

    private int maxSize;

    private Bitmap bitmap;

    /** Counts the sources and unloads, so a decode of an older one is dropped. */
    private int generation;

    private boolean decoding;

    private boolean requested;

    private boolean paused;

    /** A result that arrived while paused. */
    private Runnable pendingResult;

    public BitmapWrapper(Context context, BitmapWrapperListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public BitmapWrapper(Context context, int resourceId, BitmapWrapperListener listener) {
        this(context, listener);
        this.resourceId = resourceId;
    }

    public BitmapWrapper(Context context, String path, BitmapWrapperListener listener) {
        this(context, listener);
        this.path = path;
    }

    /**
     * @param maxSize the largest side of the decoded bitmap in pixels; larger images are divided
     *                by a power of two (0 for no limit)
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Changes the source to a drawable resource; the current bitmap is unloaded.
     */
    public void reuse(int resourceId) {
        unload();
        this.resourceId = resourceId;
        this.path = null;
    }

    /**
     * Changes the source to a file; the current bitmap is unloaded.
     */
    public void reuse(String path) {
        unload();
        this.path = path;
        this.resourceId = 0;
    }

    public synchronized boolean loaded() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * @return the loaded bitmap, or null
     */
    public synchronized Bitmap get() {
        return loaded() ? bitmap : null;
    }

    /**
     * Starts decoding in the background; the listener hears of it only once load is called.
     */
    public synchronized void preload() {
        if (!loaded() && !decoding) {
            startDecode();
        }
    }

    /**
     * Gives the bitmap to the listener, decoding it first when needed.
     */
    public synchronized void load() {
        requested = true;
        if (loaded()) {
            deliver(generation, bitmap, null);
        } else if (!decoding) {
            startDecode();
        }
    }

    /**
     * Frees the bitmap. A load still running ends with a BitmapUnloadedException.
     */
    public synchronized void unload() {
        generation++;
        if (decoding && requested) {
            final BitmapWrapperListener target = listener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onInvalidBitmap(BitmapWrapper.this, new BitmapUnloadedException());
                    }
                }
            });
        }
        decoding = false;
        requested = false;
        pendingResult = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Unloads and forgets the listener.
     */
    public synchronized void destroy() {
        unload();
        listener = null;
    }

    /**
     * Holds back the results until resume.
     */
    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        if (pendingResult != null) {
            Runnable result = pendingResult;
            pendingResult = null;
            mainHandler.post(result);
        }
    }

    private void startDecode() {
        decoding = true;
        final int decodeGeneration = generation;
        final int decodeResource = resourceId;
        final String decodePath = path;
        final int decodeMaxSize = maxSize;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                Throwable error = null;
                try {
                    result = decode(decodeResource, decodePath, decodeMaxSize);
                    if (result == null) {
                        error = new IOException("Cannot decode " + (decodePath != null ? decodePath : "resource " + decodeResource));
                    }
                } catch (Throwable t) {
                    error = t;
                }
                onDecoded(decodeGeneration, result, error);
            }
        });
    }

    private Bitmap decode(int resource, String file, int limit) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (file == null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resource, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize(options, limit);
            return BitmapFactory.decodeResource(context.getResources(), resource, options);
        }
        if (!new File(file).exists()) {
            throw new IOException("No file " + file);
        }
        InputStream input = InputStreamFactory.getInstance().createInputStream(file);
        try {
            return BitmapUtils.getOptimizedBitmap(file, input, limit, options);
        } finally {
            input.close();
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int limit) {
        int sampleSize = 1;
        if (limit > 0) {
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > limit) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    private synchronized void onDecoded(int decodeGeneration, Bitmap result, Throwable error) {
        if (decodeGeneration != generation) {
            // unloaded or given another source meanwhile
            if (result != null) {
                result.recycle();
            }
            return;
        }
        decoding = false;
        bitmap = result;
        if (requested) {
            deliver(decodeGeneration, result, error);
        }
    }

    private void deliver(final int deliverGeneration, final Bitmap result, final Throwable error) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                BitmapWrapperListener target;
                synchronized (BitmapWrapper.this) {
                    if (deliverGeneration != generation) {
                        return;
                    }
                    target = listener;
                }
                if (target == null) {
                    return;
                }
                if (error == null) {
                    target.onValidBitmap(BitmapWrapper.this, result);
                } else {
                    target.onInvalidBitmap(BitmapWrapper.this, error);
                }
            }
        };
        if (paused) {
            pendingResult = delivery;
        } else {
            mainHandler.post(delivery);
        }
    }
}
