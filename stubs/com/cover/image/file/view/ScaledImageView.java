package com.cover.image.file.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/*
 * Stand-in for the cover image library com.cover (not served): called members only, written from
 * the reader's menu bar. An image view showing a default image until its cover file is decoded in
 * the background; a file that cannot be read leaves the default.
 */
public class ScaledImageView extends ImageView {

    private File current;

    public ScaledImageView(Context context, int defaultImageResId) {
        super(context);
        setImageResource(defaultImageResId);
    }

    public void setImageFile(final File file) {
        current = file;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && file == current) {
                    setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
