package com.ralvavan.framework.utils.widgets.tiledimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TiledImageViewTest {

    /** Tiles whose loading a detach cancelled are loaded again once the view is back and laid out. */
    @Test
    public void tilesCancelledByADetachLoadOnceTheViewIsBack() throws Exception {
        final CountDownLatch opened = new CountDownLatch(1);
        FrameLayout root = root();
        TiledImageView view = new TiledImageView(root.getContext());
        view.setAdapter(adapter(opened));
        root.addView(view, 512, 512);
        shadowOf(Looper.getMainLooper()).idle();
        // A scroll that keeps the same tiles in view, while they are still loading.
        view.translate(0, 0);

        root.removeView(view);
        root.addView(view, 512, 512);
        shadowOf(Looper.getMainLooper()).idle();
        opened.countDown();

        assertTilesLoad(view);
    }

    /** An adapter set on a view already laid out gets its levels laid out and its tiles loaded. */
    @Test
    public void adapterSetOnALaidOutViewLoadsItsTiles() throws Exception {
        FrameLayout root = root();
        TiledImageView view = new TiledImageView(root.getContext());
        root.addView(view, 512, 512);
        shadowOf(Looper.getMainLooper()).idle();

        view.setAdapter(adapter(new CountDownLatch(0)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTilesLoad(view);
    }

    /** A view placed away from its parent's corner fits the image to itself, not shifted by its place. */
    @Test
    public void fitIgnoresTheViewsPlaceInItsParent() {
        FrameLayout root = root();
        TiledImageView view = new TiledImageView(root.getContext());
        view.setScaleToFit(Matrix.ScaleToFit.CENTER);
        view.setAdapter(adapter(new CountDownLatch(0)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(512, 512);
        params.leftMargin = 100;
        params.topMargin = 50;
        root.addView(view, params);
        shadowOf(Looper.getMainLooper()).idle();

        // The 512 x 512 image fills the 512 x 512 view from its own corner.
        float[] corner = {0, 0};
        view.getTransform().mapPoints(corner);
        assertEquals(new PointF(0, 0), new PointF(corner[0], corner[1]));
    }

    /** A pinch below the smallest level during an animated zoom leaves only the preview until the animation ends, which picks a level again. */
    @Test
    public void pinchBelowTheLevelsDuringAnAnimationPicksALevelAtItsEnd() {
        FrameLayout root = root();
        TiledImageView view = new TiledImageView(root.getContext());
        view.setAdapter(adapter(new CountDownLatch(0)));
        root.addView(view, 512, 512);
        shadowOf(Looper.getMainLooper()).idle();
        Matrix half = new Matrix();
        half.setScale(0.5f, 0.5f);

        view.animateToTransform(half, new LinearInterpolator(), 250);
        view.scaleAt(0, 0, 0.1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The animator logs, rather than throws, what its frames' setTransform throws.
        assertEquals(0, ShadowLog.getLogsForTag("PropertyValuesHolder").size());
        assertNotNull(view.currentLevel);
    }

    private static FrameLayout root() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    /** Three levels of a 512 x 512 image, whose tiles are read once opened is counted down. */
    private static TiledImageAdapter adapter(final CountDownLatch opened) {
        return new TiledImageAdapter() {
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
        };
    }

    private static void assertTilesLoad(TiledImageView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!view.currentLevel.allTilesLoaded() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.currentLevel.toString(), view.currentLevel.allTilesLoaded());
    }
}
