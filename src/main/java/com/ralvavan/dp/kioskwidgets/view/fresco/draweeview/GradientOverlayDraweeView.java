/*
 * Paints a horizontal linear gradient over the whole canvas on top of the image and the borders.
 * The gradient is defined over a fixed 50-unit span, and a scale matrix stretches that span to the
 * view width whenever the view is measured or resized. Changing the colors rebuilds the shader
 * with the current matrix and schedules a redraw. The overlay alpha is kept on the paint.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class GradientOverlayDraweeView extends BorderRoundedDraweeView
{

    public GradientOverlayDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    public GradientOverlayDraweeView(Context context)
    {
        super(context);
    }

    public GradientOverlayDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GradientOverlayDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Default gradient: fully transparent on the left to opaque white on the right.
     */
    private static final int[] defaultGradientColors = new int[] { 0x00000000, 0xFFFFFFFF };

    protected LinearGradient gradient;
    private Paint overlayPaint;
    /**
     * Maps the 0 to 50 gradient span onto 0 to the view width.
     */
    protected Matrix gradientMatrix;

    @Override
    public void init()
    {
        super.init();

        gradientMatrix = new Matrix();
        overlayPaint = new Paint();
        setGradientColors(defaultGradientColors);
        overlayPaint.setShader(gradient);
    }

    public void setGradientColors(int[] colors)
    {
        updateGradient(colors, null);
        postInvalidate();
    }

    /**
     * We pass the stops too.
     *
     * @param colors
     *            the colors to use
     * @param stops
     *            the stops to use
     */
    public void setGradientColorsWithStops(int[] colors, float[] stops)
    {
        updateGradient(colors, stops);
        postInvalidate();
    }

    /**
     * Sets the overlay alpha
     */
    public void setOverlayAlpha(int alpha)
    {
        overlayPaint.setAlpha(alpha);
    }

    /**
     * Give the alpha for the overlay canvas getOverlayAlpha
     */
    public int getOverlayAlpha()
    {
        return overlayPaint.getAlpha();
    }

    private void updateGradient(int[] colors, float[] stops)
    {
        // With CLAMP, points past x = 50 in gradient space keep the last color; null stops spread
        // the colors evenly.
        gradient = new LinearGradient(0, 0, 50, 0, colors, stops,
                Shader.TileMode.CLAMP);
        // Reusing the current matrix keeps the width scaling when the colors change.
        gradient.setLocalMatrix(gradientMatrix);
        overlayPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (overlayPaint != null)
        {
            // drawPaint fills the entire clip, padding included, after super has drawn the image
            // and borders.
            canvas.drawPaint(overlayPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w = 200 gives scale 4, so the gradient runs from x = 0 to x = 200.
        gradientMatrix.setScale(w / 50f, 1);
        gradient.setLocalMatrix(gradientMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Also updated on measure, so the scale is right even before the first size change.
        gradientMatrix.setScale(getMeasuredWidth() / 50f, 1);
        gradient.setLocalMatrix(gradientMatrix);
    }

}
