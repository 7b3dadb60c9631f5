package com.ralvavan.utils.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A SimpleDraweeView that also shows the images of an encrypted issue: when the files are
 * read through a cipher (InputStreamFactory), a file image is decrypted and decoded in the
 * background and set on the hierarchy; any other image goes through Fresco as usual.
 */
public class AESSimpleDraweeView extends SimpleDraweeView {

    private static final ExecutorService decoder = Executors.newSingleThreadExecutor();

    /** The uri being shown, so the result of an older decode is ignored. */
    private Uri currentUri;

    public AESSimpleDraweeView(Context context) {
        super(context);
    }

    public AESSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(final Uri uri) {
        currentUri = uri;
        final InputStreamFactory factory = InputStreamFactory.getInstance();
        if (uri == null || !"file".equals(uri.getScheme()) || !factory.isZaveCrypted()) {
            super.setImageURI(uri);
            return;
        }
        setController(null);
        getHierarchy().reset();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream input = null;
                try {
                    input = factory.createInputStream(uri.getPath());
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    bitmap = null;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            // nothing to do
                        }
                    }
                }
                final Bitmap result = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && uri.equals(currentUri)) {
                            getHierarchy().setImage(new BitmapDrawable(getResources(), result), 1f, true);
                        }
                    }
                });
            }
        });
    }
}
