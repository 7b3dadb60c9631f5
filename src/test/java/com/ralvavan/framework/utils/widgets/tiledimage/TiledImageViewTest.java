package com.ralvavan.framework.utils.widgets.tiledimage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TiledImageViewTest {

    /** Tiles whose loading a detach cancelled are loaded again once the view is back and laid out. */
    @Test
    public void tilesCancelledByADetachLoadOnceTheViewIsBack() throws Exception {
        final CountDownLatch opened = new CountDownLatch(1);
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        TiledImageView view = new TiledImageView(activity);
        view.setAdapter(new TiledImageAdapter() {
            public Uri getUri() {
                return null;
            }

            public boolean isReady() {
                return false;
            }

            public TiledImageSource getTile(int zoomLevel, final float scale) {
                return new TiledImageSource() {
                    public float getScale() { return scale; }
                    public int getWidth() { return 512; }
                    public int getHeight() { return 512; }
                    public Bitmap getTile(int x, int y) {
                        try {
                            opened.await();
                        } catch (InterruptedException e) {
                            return null;
                        }
                        return Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    }
                    public void putTile(int x, int y, Bitmap bitmap) { }
                    public boolean hasTile(int x, int y) { return false; }
                    public void release() { }
                    public void acquire() { }
                };
            }
        });
        root.addView(view, 512, 512);
        shadowOf(Looper.getMainLooper()).idle();
        // A scroll that keeps the same tiles in view, while they are still loading.
        view.translate(0, 0);

        root.removeView(view);
        root.addView(view, 512, 512);
        shadowOf(Looper.getMainLooper()).idle();
        opened.countDown();

        long end = System.currentTimeMillis() + 5000;
        while (!view.currentLevel.allTilesLoaded() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.currentLevel.toString(), view.currentLevel.allTilesLoaded());
    }
}
