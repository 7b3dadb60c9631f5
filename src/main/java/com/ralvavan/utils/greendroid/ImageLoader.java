package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their url in the background, through a memory cache and a disk cache kept in
 * CACHE_SDCARD_DIR_PATH, and gives them to a callback on the main thread.
 */
public class ImageLoader {

    /**
     * Told of the result of a load.
     */
    public interface ImageLoaderCallback {
        void onImageLoaded(String identifier, Bitmap bitmap);

        void onImageLoadingFailed(String identifier, Throwable error);
    }

    /** The folder of the disk cache; null for no disk cache. Set by the application at start. */
    public static String CACHE_SDCARD_DIR_PATH;

    private static final int CONNECT_TIMEOUT = 15000;

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount();
        }
    };

    /**
     * @return the cache key of an image: its identifier (the url when null) and its processing
     */
    public static String getIdentifier(String url, String identifier, ImageProcessor processor) {
        String key = identifier != null ? identifier : url;
        return processor != null ? key + "#" + processor : key;
    }

    /**
     * @return the image of the key from the memory cache, or null
     */
    public static Bitmap getCached(String identifier) {
        return identifier == null ? null : memoryCache.get(identifier);
    }

    private static File cacheFile(String identifier) {
        if (CACHE_SDCARD_DIR_PATH == null) {
            return null;
        }
        return new File(CACHE_SDCARD_DIR_PATH, MD5.getHashString(identifier));
    }

    /**
     * Loads the image of the url (processed, then cached under the identifier) and gives it to the
     * callback on the main thread.
     */
    public static void load(final String url, final String identifier, final ImageProcessor processor, final ImageLoaderCallback callback) {
        Bitmap cached = getCached(identifier);
        if (cached != null) {
            callback.onImageLoaded(identifier, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = loadInBackground(url, identifier, processor);
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error != null ? error : (bitmap == null ? new IOException("Cannot decode " + url) : null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onImageLoaded(identifier, result);
                        } else {
                            callback.onImageLoadingFailed(identifier, failure);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadInBackground(String url, String identifier, ImageProcessor processor) throws IOException {
        File file = cacheFile(identifier);
        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (bitmap == null) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                InputStream input = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
            if (bitmap == null) {
                return null;
            }
            if (processor != null) {
                bitmap = processor.processImage(bitmap);
            }
            if (file != null) {
                file.getParentFile().mkdirs();
                FileOutputStream output = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                } finally {
                    output.close();
                }
            }
        }
        memoryCache.put(identifier, bitmap);
        return bitmap;
    }
}
