/*
 * Draws the physics world's debug shapes through JBox2D's DebugDraw callbacks onto an Android
 * Canvas given by setCanvas. Shape methods map world coordinates with toScreenX and toScreenY: a
 * fixed factor of 50 times scale, minus origin, with y flipped. One shared paint is reused, and
 * each call sets its color and, for most, its style. Colors become grays built from the red
 * component only, at a fixed alpha.
 */
package com.ralvavan.dp.reader.layoutelements.physics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import org.jbox2d.callbacks.DebugDraw;
import org.jbox2d.common.Color3f;
import org.jbox2d.common.IViewportTransform;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;

// Draws the physics debug data on an Android canvas
public class PhysicsCanvasRenderer extends DebugDraw {

    /**
     * Every draw callback uses this canvas, so setCanvas must be called before the world draws its
     * debug data.
     */
    private Canvas canvas;

    /**
     * drawSegment sets only the color, so it strokes or fills with whatever style the previous
     * call left.
     */
    private Paint paint = new TextPaint();

    private float scale = 1.0f;

    private Vec2 origin = new Vec2();

    /** Draws the shapes of the bodies. */
    public PhysicsCanvasRenderer(IViewportTransform viewport) {
        super(viewport);
        setFlags(e_shapeBit);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setScale(double scale) {
        this.scale = (float) scale;
    }

    public void setOrigin(float x, float y) {
        this.origin.set(x, y);
    }

    private float toScreenX(float x) {
        // Example: x 2, scale 1.5 and origin.x 30 give 50*2*1.5-30 = 120.
        return (50.0f * x * scale - this.origin.x);
    }

    private float toScreenY(float y) {
        // The sign flips, so larger y values land higher on screen. Example: y 2, scale 1 and
        // origin.y 0 give -100.
        return (-y * 50.0f * scale - this.origin.y);
    }

    private int toColor(Color3f c) {
        // Only the red component c.x is used and copied into all three channels, with alpha 0x60.
        // Example: 0.5 gives 127, so 0x607F7F7F. A value above 1 wraps through the mask: 1.2 gives
        // 306, and 306 & 0xFF is 50.
        int level = ((int) (c.x * 255)) & 0xFF;
        return 0x60000000 | (level << 16) | (level << 8) | level;
    }

    /**
     * True only for four vertices where vertices 0 and 3 and vertices 1 and 2 share x's value, and
     * vertices 0 and 1 and vertices 2 and 3 share y's value.
     */
    private boolean isAxisAligned(Vec2[] vertices, int vertexCount) {
        return vertexCount == 4 && vertices[0].x == vertices[3].x && vertices[1].x == vertices[2].x && vertices[0].y == vertices[1].y && vertices[2].y == vertices[3].y;
    }

    @Override
    public void drawSolidPolygon(Vec2[] vertices, int vertexCount, Color3f color) {

        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);

        // Because y is flipped, vertex 2's larger world y becomes the rectangle's top on screen
        // and vertex 0's y its bottom.
        if (isAxisAligned(vertices, vertexCount)) {
            canvas.drawRect(toScreenX(vertices[0].x), toScreenY(vertices[2].y), toScreenX(vertices[2].x), toScreenY(vertices[0].y), paint);
        } else {
            // Polygons that are not axis-aligned are drawn as a closed path through all vertices
            // in order.
            Path path = new Path();
            path.moveTo(toScreenX(vertices[0].x), toScreenY(vertices[0].y));
            for (int i = 1; i < vertexCount; ++i) {
                path.lineTo(toScreenX(vertices[i].x), toScreenY(vertices[i].y));
            }
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void drawPoint(Vec2 point, float radius, Color3f color) {
        // A point is drawn as an outline circle whose radius is in world units.
        drawCircle(point, radius, color);
    }

    @Override
    public void drawCircle(Vec2 center, float radius, Color3f color) {
        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.STROKE);
        // The radius gets the same factor of 50 times scale, but no origin offset.
        canvas.drawCircle(toScreenX(center.x), toScreenY(center.y), 50.0f * radius * scale, paint);
    }

    @Override
    public void drawSolidCircle(Vec2 center, float radius, Vec2 axis, Color3f color) {
        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(toScreenX(center.x), toScreenY(center.y), 50.0f * radius * scale, paint);
    }

    @Override
    public void drawSegment(Vec2 p1, Vec2 p2, Color3f color) {
        paint.setColor(toColor(color));

        canvas.drawLine(toScreenX(p1.x), toScreenY(p1.y), toScreenX(p2.x), toScreenY(p2.y), paint);
    }

    @Override
    public void drawTransform(Transform bxf) {
        Matrix matrix = new Matrix();
        // Unlike toScreenX, the translation uses scale without the factor of 50 or the origin.
        // setMatrix replaces the canvas matrix, which stays in effect for later draws on that
        // canvas.
        matrix.setTranslate(bxf.p.x * scale, bxf.p.y * scale);
        matrix.postRotate((float) Math.toDegrees(bxf.q.getAngle()));
        canvas.setMatrix(matrix);
    }

    @Override
    public void drawString(float x, float y, String string, Color3f color) {
        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(string, toScreenX(x), toScreenY(y), paint);
    }

}
