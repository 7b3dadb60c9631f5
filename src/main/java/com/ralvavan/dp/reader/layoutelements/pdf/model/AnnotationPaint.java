package com.ralvavan.dp.reader.layoutelements.pdf.model;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Paint used to draw annotations
 *
 */
public class AnnotationPaint {
    /**
     * Associated private paint used for drawing annotations
     */
    private Paint paint;

    /**
     * Line width
     */
    private int width;

    /**
     * Initialize the default fill paint
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.argb(128, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param linesThickness the line width to use with the default fill paint
     */
    public AnnotationPaint(int linesThickness) {
        // The default paint is a black fill at alpha 128 of 255.
        initPaint();
        width = linesThickness;
    }

    /**
     * Create a new instance of this class
     * @param paint the associated paint
     */
    public AnnotationPaint(Paint paint) {
        // The Paint is kept by reference, so later changes to it, such as a highlight tint, show
        // here too. The width stays 0 unless setWidth is called.
        this.paint = paint;
    }

    /**
     * Access the associated paint
     * @return associated paint
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * set the thickness of lines
     * @param width the new width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
