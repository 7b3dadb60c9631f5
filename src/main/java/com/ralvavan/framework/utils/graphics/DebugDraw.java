package com.ralvavan.framework.utils.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Drawing helpers for the debug overlays of views: a translucent rectangle with its outline, and
 * text outlined in black so that it stays readable over any content.
 */
public class DebugDraw {

    private DebugDraw() {
    }

    /**
     * Fills the rectangle with the paint's colour and strokes its outline.
     */
    public static void drawDebugRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(style);
    }

    /**
     * Draws the text with its baseline at y, outlined in black under the paint's colour.
     */
    public static void drawOutlinedText(Canvas canvas, String text, float x, float y, Paint paint) {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        float strokeWidth = paint.getStrokeWidth();

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, strokeWidth));
        canvas.drawText(text, x, y, paint);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(style);
    }
}
