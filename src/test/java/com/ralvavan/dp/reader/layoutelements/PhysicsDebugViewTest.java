package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.physics.PhysicsCanvasRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Physics element family: the debug view of a physics layout draws the bodies of its world on the
 * element's canvas, 50 pixels per world unit with the y axis pointing up, shifted by the element's
 * origin.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsDebugViewTest {

    /** Keeps the rectangles drawn on it. */
    private static class RecordingCanvas extends Canvas {
        final List<RectF> rects = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new RectF(left, top, right, bottom));
        }
    }

    @Test
    public void boxBodyIsDrawnAtItsScreenPlace() {
        org.a.d.m world = new org.a.d.m(new org.a.c.m(0f, -10f));
        org.a.d.b_2 bodyDef = new org.a.d.b_2();
        bodyDef.a = org.a.d.c.STATIC;
        bodyDef.c_3.a(2f, -2f);
        org.a.d.a_2 body = world.a(bodyDef);
        org.a.b.b.e box = new org.a.b.b.e();
        box.a(1f, 0.5f);
        org.a.d.g fixtureDef = new org.a.d.g();
        fixtureDef.a = box;
        body.a(fixtureDef);

        PhysicsCanvasRenderer renderer = new PhysicsCanvasRenderer(new org.a.c.f());
        renderer.setOrigin(10f, 20f);
        RecordingCanvas canvas = new RecordingCanvas();
        renderer.setCanvas(canvas);
        world.a(renderer);

        world.c();

        assertEquals(1, canvas.rects.size());
        // The box spans x 1..3 and y -2.5..-1.5 in the world.
        assertEquals(new RectF(40f, 55f, 140f, 105f), canvas.rects.get(0));
    }
}
