package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Files shipped inside the application: Java resources next to a class (a path from the root of
 * the class path, such as "com/ralvavan/.../file.png"), else the asset of the same path.
 */
public class ResourceUtils {

    /**
     * @return a stream on the resource, or null when neither a class path resource nor an asset
     * has that path
     */
    public static InputStream getInputStream(Context context, Class<?> clazz, String path) {
        ClassLoader loader = clazz.getClassLoader();
        InputStream input = loader != null ? loader.getResourceAsStream(path) : null;
        if (input == null) {
            try {
                input = context.getAssets().open(path);
            } catch (IOException e) {
                input = null;
            }
        }
        return input;
    }

    /**
     * @return the image resource as a drawable, its size multiplied by scale, or null when missing
     */
    public static Drawable getDrawable(Context context, Class<?> clazz, String path, float scale) {
        InputStream input = getInputStream(context, clazz, path);
        if (input == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) {
                return null;
            }
            if (scale != 1.0f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
