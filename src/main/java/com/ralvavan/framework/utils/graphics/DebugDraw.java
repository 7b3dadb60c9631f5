package com.ralvavan.framework.utils.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the debug overlays of views: a filled rectangle with its outline, and text outlined so it
 * reads on any background.
 */
public class DebugDraw
{
    /**
     * Fills the rectangle with the paint's colour and outlines it in that colour, opaque.
     */
    public static void drawDebugRect(Canvas canvas, int left, int top, int right, int bottom, Paint paint)
    {
        Paint.Style style = paint.getStyle();
        int color = paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color | 0xff000000);
        canvas.drawRect(left, top, right - 1, bottom - 1, paint);
        paint.setColor(color);
        paint.setStyle(style);
    }

    /**
     * Draws the text with its baseline at y, in the paint's colour over a black outline.
     */
    public static void drawOutlinedText(Canvas canvas, String text, int x, int y, Paint paint)
    {
        Paint.Style style = paint.getStyle();
        int color = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
    }
}
