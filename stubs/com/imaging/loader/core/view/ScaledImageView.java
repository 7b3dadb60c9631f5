package com.imaging.loader.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import java.io.File;

/*
 * Stand-in for the image loader library com.imaging.loader (not served): called members only,
 * written from the reader's slice element. An image view that decodes its image file in the
 * background and shows it through createDrawable(), which subclasses may override.
 */
public class ScaledImageView extends ImageView {

    private BitmapRequests.Request current;

    public ScaledImageView(Context context) {
        super(context);
    }

    /** Shows the whole image of a file. */
    public void setImageFile(File file) {
        setImageRequest(BitmapRequests.fromFile(file));
    }

    /** Decodes the request in the background, then shows it; a newer request replaces it. */
    public void setImageRequest(final BitmapRequests.Request request) {
        current = request;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return request.decode();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && request == current) {
                    onBitmapLoaded(request, bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The drawable that shows a decoded bitmap. */
    protected Drawable createDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    public void onBitmapLoaded(@NonNull BitmapRequests.Request from, @NonNull Bitmap bitmap) {
        setImageDrawable(createDrawable(bitmap));
    }
}
