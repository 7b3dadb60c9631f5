package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Color;
import android.graphics.Paint;

import com.ralvavan.dp.reader.layoutelements.pdf.model.AnnotationPaint;

/**
 * Encapsulates all the styles used for creating annotation
 *
 */
public class AnnotationStyles {
    /**
     * Color Blue
     */
    public static final int BLUE = Color.argb(140, 115, 205, 255);

    /**
     * Color Green
     */
    public static final int GREEN = Color.argb(140, 195, 255, 75);


    /**
     * Color Pink
     */
    public static final int PINK = Color.argb(140, 255, 160, 230);

    /**
     * Color Slate
     */
    public static final int SLATE = Color.argb(140, 119, 136, 153);

    /**
     * Color Black
     */
    public static final int BLACK = Color.argb(255, 0, 0, 0);

    /**
     * Color Yellow
     */
    public static final int YELLOW = Color.argb(128, 255, 255, 101);

    /**
     * Default value
     */
    public static final int DEFAULT = BLUE;

    /**
     * The fill style. Uses the blue color
     */
    private AnnotationPaint fillPaint = createFillStyle();

    /**
     * The underline style
     */
    private AnnotationPaint underlinePaint;

    /**
     * The cross out style
     */
    private AnnotationPaint crossOutPaint;

    /**
     * The highlight style
     */
    private AnnotationPaint highlightPaint;


    /**
     * Default constructor
     */
    public AnnotationStyles() {
        // Underline and cross-out look the same, an opaque red two-pixel stroke, but each gets its
        // own Paint, so recoloring one leaves the other unchanged.
        Paint p = new Paint();
        p.setColor(Color.argb(255, 255, 0, 0));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f);
        underlinePaint = new AnnotationPaint(p);
        // Only the underline records its width on the AnnotationPaint; the cross-out keeps the
        // default width of 0 and relies on the Paint stroke width.
        underlinePaint.setWidth(2);
        Paint crossOut = new Paint();
        crossOut.setColor(Color.argb(255, 255, 0, 0));
        crossOut.setStyle(Paint.Style.STROKE);
        crossOut.setStrokeWidth(2f);
        crossOutPaint = new AnnotationPaint(crossOut);
        // The highlight is the same AnnotationPaint object as fillPaint, not a copy, so a color
        // set through one shows through the other.
        highlightPaint = fillPaint;
    }



    /**
     * Create the highlight style
     *
     * @return the newly created style
     */
    private AnnotationPaint createFillStyle() {
        // Translucent blue fill, alpha 140 of 255. It is built from a field initializer, so it
        // already exists when the constructor body runs.
        Paint fillPaint = new Paint();
        fillPaint.setColor(BLUE);
        fillPaint.setStyle(Paint.Style.FILL);
        return new AnnotationPaint(fillPaint);
    }

    /**
     * Access the highlight style
     *
     * @return highlightPaint
     */
    public AnnotationPaint getHighlightStyle() {
        return highlightPaint;
    }


    /**
     * Access the cross out style
     *
     * @return crossOutPaint
     */
    public AnnotationPaint getCrossOutStyle() {
        return crossOutPaint;
    }

    /**
     * Access the underline style
     *
     * @return underlinePaint
     */
    public AnnotationPaint getUnderlineStyle() {
        return underlinePaint;
    }
}
