package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The moves the reader's image element asks of the pan-zoom view stop at the image's edges.
 */
@RunWith(RobolectricTestRunner.class)
public class PanZoomImageViewTest {

    @Test
    public void movesStopAtTheImageEdgesAndResetFitsAgain() {
        PanZoomImageView view = new PanZoomImageView(RuntimeEnvironment.getApplication());
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(200);
        image.setIntrinsicHeight(100);
        view.setImageDrawable(image);
        view.layout(0, 0, 100, 100);

        // Fitted (100 x 50), the image can't move.
        assertEquals(0f, view.applyLimitX(-10), 0.01f);

        // Zoomed to twice the fitted size around the centre: 200 x 100, from -50 to 150.
        view.setScaleFactor(2f, 50, 50);
        assertEquals(-50f, view.applyLimitX(-80), 0.01f);
        assertEquals(0f, view.applyLimitY(10), 0.01f);

        view.move(-50, 0);
        view.applyTransform();
        assertEquals(0f, view.applyLimitX(-10), 0.01f);
        assertEquals(10f, view.applyLimitX(10), 0.01f);

        view.resetPanZoom();
        assertEquals(0f, view.applyLimitX(10), 0.01f);
    }
}
