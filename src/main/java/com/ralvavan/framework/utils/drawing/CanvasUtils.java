/*
 * Static helpers that draw onto an Android Canvas: text centered in a rectangle, a debug rectangle
 * with crossed diagonals and border, and text with a translucent outline. Each method that changes
 * the passed Paint puts back the settings it touched before returning, so callers can keep reusing
 * the same Paint.
 */
package com.ralvavan.framework.utils.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextPaint;

/**
 * Canvas utils
 */
public class CanvasUtils {

    public static void drawCenteredText(@NonNull Canvas canvas, @NonNull String text, @NonNull RectF rect, @NonNull TextPaint defaultTextPaint) {
        // Verticaly center at baseline
        float y = (defaultTextPaint.descent() - defaultTextPaint.ascent()) / 2f - defaultTextPaint.descent();
        // With ascent -20 and descent 5, y is (5 + 20) / 2 - 5 = 7.5, so the baseline sits 7.5 px
        // below the rect's center. Horizontal centering depends on the paint's text align being
        // CENTER, because drawText treats x according to that alignment.
        canvas.drawText(text, rect.centerX(), rect.centerY() + y, defaultTextPaint);
    }

    public static void drawDebugRect(Canvas canvas, float left, float top, float right, float bottom, Paint rectPaint) {
        int defaultColor = rectPaint.getColor();

        // Draw
        canvas.drawRect(left, top, right, bottom, rectPaint);
        // The rectangle uses the caller's color and style, and the diagonals and border are then
        // drawn in translucent black.
        rectPaint.setColor(0x60000000);

        canvas.drawLine(left, top, right, bottom, rectPaint);
        canvas.drawLine(left, bottom, right, top, rectPaint);

        canvas.drawLine(left, top, left, bottom, rectPaint);
        canvas.drawLine(left, top, right, top, rectPaint);
        canvas.drawLine(right, top, right, bottom, rectPaint);
        canvas.drawLine(left, bottom, right, bottom, rectPaint);

        // Restore
        rectPaint.setColor(defaultColor);
    }

    public static void drawOutlinedText(Canvas canvas, String text, float x, float y, Paint textPaint) {
        int oldColor = textPaint.getColor();
        Paint.Style oldStyle = textPaint.getStyle();
        float oldStrokeWidth = textPaint.getStrokeWidth();

        // Draw contour
        textPaint.setColor(0x60000000);
        textPaint.setStyle(Paint.Style.STROKE);
        // The stroke is a sixth of the text size but never below 2 px: 24 px text gives 4, and 9
        // px text gives 2. The stroke pass runs first so that the normal pass covers its inner
        // half, leaving only a rim visible.
        textPaint.setStrokeWidth(Math.max(textPaint.getTextSize() / 6, 2));
        canvas.drawText(text, x, y, textPaint);

        // Draw text
        textPaint.setColor(oldColor);
        textPaint.setStyle(oldStyle);
        textPaint.setStrokeWidth(oldStrokeWidth);
        canvas.drawText(text, x, y, textPaint);
    }
}
