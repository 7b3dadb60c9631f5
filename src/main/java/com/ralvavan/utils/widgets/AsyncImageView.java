package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.ImageProcessor;

/**
 * An image view that shows the image of a url, loaded in the background through ImageLoader; the
 * default drawable stays shown until the image is there (or when it cannot be loaded).
 */
public class AsyncImageView extends ImageView implements ImageLoader.ImageLoaderCallback {

    private Drawable defaultImageDrawable;

    private boolean enableFitBottom = true;

    /** The identifier of the image being loaded, so the result of an older url is ignored. */
    private String currentIdentifier;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the cache key under which the image of the url, processed by the processor, is kept
     */
    public static String getBitmapIdentifier(String url, String identifier, ImageProcessor processor) {
        return ImageLoader.getIdentifier(url, identifier, processor);
    }

    public void setDefaultImageDrawable(Drawable drawable) {
        this.defaultImageDrawable = drawable;
        if (currentIdentifier == null) {
            setImageDrawable(drawable);
        }
    }

    /**
     * @param enable true to align the image on the bottom of the view (FIT_END) once loaded
     */
    public void setEnableFitBottom(boolean enable) {
        this.enableFitBottom = enable;
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    /**
     * Shows the image of the url, cached under the identifier (the url when null).
     */
    public void setUrl(String url, String identifier) {
        currentIdentifier = getBitmapIdentifier(url, identifier, null);
        Bitmap cached = ImageLoader.getCached(currentIdentifier);
        if (cached != null) {
            showBitmap(cached, false);
            return;
        }
        setImageDrawable(defaultImageDrawable);
        ImageLoader.load(url, currentIdentifier, null, this);
    }

    @Override
    public void onImageLoaded(String identifier, Bitmap bitmap) {
        if (identifier.equals(currentIdentifier)) {
            showBitmap(bitmap, true);
        }
    }

    @Override
    public void onImageLoadingFailed(String identifier, Throwable error) {
        if (identifier.equals(currentIdentifier)) {
            setImageDrawable(defaultImageDrawable);
        }
    }

    /**
     * Shows a loaded image.
     *
     * @param loadedNow true when it just arrived from the loader (not from the memory cache)
     */
    protected void showBitmap(Bitmap bitmap, boolean loadedNow) {
        if (enableFitBottom) {
            setScaleType(ScaleType.FIT_END);
        }
        setImageBitmap(bitmap);
    }
}
