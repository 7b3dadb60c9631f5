/*
 * Image view that waits until it has a nonzero measured size, then decodes or scales the image on
 * a background AsyncTask to about that size. Each setter stores a pending BitmapLoadTask.
 * loadIfReady starts it once both a size and a pending task exist, so whichever comes last, the
 * setter or the first measurement, triggers the load.
 */
package com.ralvavan.afdptemplatemodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Load bitmap to fit the view size.
 *
 */
public class AdjustImageView extends ImageView {

    /**
     * Captured when a resource or URI is set, for use by the background task.
     */
    Resources resources;

    /**
     * Set to null once a load has finished and its bitmap is shown.
     */
    BitmapLoadTask loadTask;

    /**
     * Taken from the first measurement with both sides positive; later layouts don't update them
     * because needsMeasure stays false.
     */
    int measuredWidth;
    int measuredHeight;

    private boolean needsMeasure = true;

    public AdjustImageView(Context context) {
        super(context);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageResource(int resId) {
        resources = getResources();
        loadTask = new BitmapLoadTask(resId);
        loadIfReady();
    }

    @Override
    public void setImageURI(Uri uri) {
        resources = getResources();
        loadTask = new BitmapLoadTask(uri);
        loadIfReady();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A BitmapDrawable is rescaled only when both its width and height differ from the
        // measured size; other drawables, or a bitmap matching on either side, are shown directly.
        // scaleBitmap aims one side at the target, so its output normally passes straight through.
        if (drawable instanceof BitmapDrawable &&
                ((BitmapDrawable) drawable).getBitmap().getWidth() != measuredWidth &&
                        ((BitmapDrawable) drawable).getBitmap().getHeight() != measuredHeight) {
            loadTask = new BitmapLoadTask(((BitmapDrawable) drawable));
            loadIfReady();
        } else {
            super.setImageDrawable(drawable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needsMeasure && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
            needsMeasure = false;
            loadIfReady();
        }
    }

    public void loadIfReady() {
        // The PENDING check matters because an AsyncTask may be executed only once; calling this
        // while the task runs or after it has finished does nothing.
        if (measuredWidth != 0 && measuredHeight != 0 && loadTask != null && loadTask.getStatus() == AsyncTask.Status.PENDING) {
            loadTask.execute();
        }
    }

    /**
     * AsyncTask to load the bitmap.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        BitmapDrawable drawable;

        Uri uri;

        int resourceId;

        public BitmapLoadTask(Uri uri) {
            this.uri = uri;
        }

        public BitmapLoadTask(int resourceId) {
            this.resourceId = resourceId;
        }

        public BitmapLoadTask(BitmapDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap;
            int minWidth = measuredWidth;
            int minHeight = measuredHeight;

            // Each constructor sets one source; they are checked in the order uri, drawable,
            // resource id.
            if (uri != null) {
                bitmap = decodeSampledUri(uri, minWidth, minHeight);
            } else if (drawable != null) {
                bitmap = scaleBitmap(drawable, minWidth, minHeight);
            } else {
                bitmap = decodeSampledResource(resources, resourceId, minWidth,
                        minHeight);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            setImageBitmap(bitmap);
            // With the task cleared, a later loadIfReady call has nothing to start until a setter
            // supplies a new one.
            loadTask = null;
        }
    }

    public static Bitmap scaleBitmap(BitmapDrawable drawable, int targetWidth,
            int targetHeight) {
        Bitmap bitmap = drawable.getBitmap();
        float scaleX = (float) targetWidth / bitmap.getWidth();
        float scaleY = (float) targetHeight / bitmap.getHeight();
        // The larger ratio makes the result cover the target: a 400x200 bitmap for 300x300 gives
        // scaleX 0.75 and scaleY 1.5, so it becomes 600x300.
        float scale = Math.max(scaleX, scaleY);
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false);
    }

    public static Bitmap decodeSampledResource(Resources res, int resId,
            int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so inSampleSize can be chosen before any
        // pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledUri(Uri uri,
            int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The URI's path is read as a file path.
        BitmapFactory.decodeFile(uri.getPath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles the factor while both halved sides still exceed the request, so the decoded
        // image stays at least the requested size. Example: 2000x1000 for 300x300 halves to
        // 1000x500. Since 1000>300 and 500>300 the factor becomes 2; then 250 is not above 300, so
        // it stops at 2 and decodes 1000x500.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
