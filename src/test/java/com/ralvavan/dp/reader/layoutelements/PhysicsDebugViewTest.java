package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.physics.PhysicsCanvasRenderer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.OBBViewportTransform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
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
        World world = new World(new Vec2(0f, -10f));
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.STATIC;
        bodyDef.position.set(2f, -2f);
        Body body = world.createBody(bodyDef);
        PolygonShape box = new PolygonShape();
        box.setAsBox(1f, 0.5f);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        body.createFixture(fixtureDef);

        PhysicsCanvasRenderer renderer = new PhysicsCanvasRenderer(new OBBViewportTransform());
        renderer.setOrigin(10f, 20f);
        RecordingCanvas canvas = new RecordingCanvas();
        renderer.setCanvas(canvas);
        world.setDebugDraw(renderer);

        world.drawDebugData();

        assertEquals(1, canvas.rects.size());
        // The box spans x 1..3 and y -2.5..-1.5 in the world.
        assertEquals(new RectF(40f, 55f, 140f, 105f), canvas.rects.get(0));
    }
}
