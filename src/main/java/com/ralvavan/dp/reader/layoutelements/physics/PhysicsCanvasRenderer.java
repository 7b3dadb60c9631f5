package com.ralvavan.dp.reader.layoutelements.physics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import org.a.c.a_2;
import org.a.c.l;
import org.a.c.m;

// Draws the physics debug data on an Android canvas
public class PhysicsCanvasRenderer extends org.a.a.d {

    private Canvas canvas;

    private Paint paint = new TextPaint();

    private float scale = 1.0f;

    private m origin = new m();

    public PhysicsCanvasRenderer(org.a.c.b_2 world) {
        super(world);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setScale(double scale) {
        this.scale = (float) scale;
    }

    public void setOrigin(float x, float y) {
        this.origin.a(x, y);
    }

    private float toScreenX(float x) {
        // Example: x 2, scale 1.5 and origin.a 30 give 50*2*1.5-30 = 120.
        return (50.0f * x * scale - this.origin.a);
    }

    private float toScreenY(float y) {
        // The sign flips, so larger y values land higher on screen. Example: y 2, scale 1 and
        // origin.b 0 give -100.
        return (-y * 50.0f * scale - this.origin.b);
    }

    private int toColor(a_2 c) {
        // Alpha is fixed at 0x60, so every shape is drawn translucent.
        int level = ((int) (c.f * 255)) & 0xFF;
        return 0x60000000 | (level << 16) | (level << 8) | level;
    }

    /**
     * True only for four vertices where vertices 0 and 3 and vertices 1 and 2 share a's value, and
     * vertices 0 and 1 and vertices 2 and 3 share b's value.
     */
    private boolean isAxisAligned(m[] vertices, int vertexCount) {
        return vertexCount == 4 && vertices[0].a == vertices[3].a && vertices[1].a == vertices[2].a && vertices[0].b == vertices[1].b && vertices[2].b == vertices[3].b;
    }

    @Override
    public void a(m[] vertices, int vertexCount, a_2 color) {

        // The single Paint is shared by all draw calls, so each call sets the colour it needs
        // first.
        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);

        if (isAxisAligned(vertices, vertexCount)) {
            // Vertices 0 and 2 are taken as opposite corners. Any other polygon goes through the
            // Path branch.
            canvas.drawRect(toScreenX(vertices[0].a), toScreenY(vertices[2].b), toScreenX(vertices[2].a), toScreenY(vertices[0].b), paint);
        } else {
            Path path = new Path();
            path.moveTo(toScreenX(vertices[0].a), toScreenY(vertices[0].b));
            for (int i = 1; i < vertexCount; ++i) {
                path.lineTo(toScreenX(vertices[i].a), toScreenY(vertices[i].b));
            }
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void a(m vertexBuffer, float radius, a_2 color) {
        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(toScreenX(vertexBuffer.a), toScreenY(vertexBuffer.b), 50.0f * radius * scale, paint);
    }

    @Override
    public void a(m vertexBuffer, float radius, m bodyPosition, a_2 color) {
        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(toScreenX(vertexBuffer.a), toScreenY(vertexBuffer.b), 50.0f * radius * scale, paint);
    }

    @Override
    public void a(m vertexBuffer, m vertexBuffer2, a_2 color) {
        paint.setColor(toColor(color));

        canvas.drawLine(toScreenX(vertexBuffer.a), toScreenY(vertexBuffer.b), toScreenX(vertexBuffer2.a), toScreenY(vertexBuffer2.b), paint);
    }

    @Override
    public void a(l bxf) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(bxf.a.a * scale, bxf.a.b * scale);
        matrix.postRotate(bxf.b.b());
        // setMatrix replaces the canvas matrix rather than adding to it.
        canvas.setMatrix(matrix);
    }

    @Override
    public void a(float x, float y, String string, a_2 color) {
        paint.setColor(toColor(color));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(string, toScreenX(x), toScreenY(y), paint);
    }

}
