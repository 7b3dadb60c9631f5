package com.c.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the asynchronous image view of an outside bitmap-manager library (obfuscated
 * com.c.a.a.a, not served), written from its callers (the web view element's snapshot, the
 * animated image test): a(c.h) loads a bitmap in the background, k holding the request under
 * way; when it is loaded a(request, drawable, view) shows it, j holding the shown drawable. A
 * request replaced by a newer one before it ends is dropped.
 */
public class a_2 extends ImageView {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /** The drawable shown. */
    protected Drawable j;

    /** The request being loaded, or null. */
    protected c.h k;

    public a_2(Context context) {
        super(context);
    }

    /** Shows the image file, loaded in the background. */
    public void setImageFile(File file) {
        a(c.a(c.a(file), Bitmap.Config.ARGB_8888, 1, 0, 0, null));
    }

    /** Loads the request in the background, then shows it. */
    public void a(final c.h request) {
        k = request;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = request.load();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (k == request) {
                            a(request, bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null, a_2.this);
                        }
                    }
                });
            }
        });
    }

    /** Called on the main thread when a request is loaded: shows its drawable. */
    public void a(c.h request, Drawable drawable, View view) {
        k = null;
        j = drawable;
        setImageDrawable(drawable);
    }
}
