/*
 * Draws straight border lines over the image that the Fresco hierarchy has already drawn. Lines
 * follow one of two outlines. In relative mode they follow the bounds the image actually occupies,
 * and they appear only when the image leaves part of the padded content area empty. In full mode
 * they follow the whole view. A bit mask chooses which of the four sides are drawn. The stroke
 * paint exists only outside edit mode, so drawing is skipped in the layout editor.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralvavan.resources.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class BorderRoundedDraweeView extends CacheSimpleDraweeView
{
    public BorderRoundedDraweeView(Context context)
    {
        super(context);
        init();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public BorderRoundedDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
        init();

    }

    /**
     * Stroke paint for every line, colored from a resource in init; it stays null in edit mode.
     */
    protected Paint borderPaint;
    /**
     * Reused on every draw to receive the float image bounds from the hierarchy, so onDraw
     * allocates nothing.
     */
    protected RectF roundedBounds = new RectF();
    // bit mask: 1 left, 2 right, 4 top, 8 bottom
    protected int borderSides = 15;
    /**
     * True follows the image's drawn bounds; false outlines the whole view.
     */
    protected boolean relativeBorders = true;

    /**
     * Called by every constructor right after the superclass constructor, so subclasses that
     * override it must call super.init().
     */
    protected void init()
    {
        if (!isInEditMode())
        {
            borderPaint = new Paint();
            int color = getContext().getResources().getColor(R.color.rounded_draweeview_color);
            borderPaint.setColor(color);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Border color configuration
     *
     * @param color the new border color
     */
    public void setBorderColor(int color)
    {
        borderPaint.setColor(color);
    }

    /**
     * Set the relative borders boolean
     */
    public void setRelativeBorders(boolean relativeBorders)
    {
        this.relativeBorders = relativeBorders;
    }

    /**
     * Indique si nous utilisons des bords relatifs
     *
     * @return false si nous utilisons une largeur totale
     */
    public boolean isRelativeBorders()
    {
        return relativeBorders;
    }

    /**
     * Set the border sides as a bit mask (1 left, 2 right, 4 top, 8 bottom).<br/>
     * By default, all the borders are set.
     */
    public void setOnBorders(int borderSides)
    {
        // Example: 4 | 8 = 12 draws only the top and bottom lines; 0 draws none.
        this.borderSides = borderSides;
    }

    /**
     * Retourne si la bordure gauche est activée
     */
    public boolean isLeftBorder()
    {
        return hasFlag(borderSides, 1);
    }

    /**
     * Retourne si la bordure droite est activée
     */
    public boolean isRightBorder()
    {
        return hasFlag(borderSides, 2);
    }

    public boolean isTopBorder()
    {
        return hasFlag(borderSides, 4);
    }

    public boolean isBottomBorder()
    {
        return hasFlag(borderSides, 8);
    }

    private static boolean hasFlag(int value, int mask)
    {
        // True only when every bit of mask is set; with the single-bit masks used here this is a
        // plain bit test.
        return (value & mask) == mask;
    }

    /**
     * Reused integer copy of the outline being drawn.
     */
    protected Rect borderRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The image is drawn first so the border lines land on top of it.
        super.onDraw(canvas);

        if (!isInEditMode())
        {
            if (isRelativeBorders())
            {
                drawRelativeBorders(canvas);
            }
            else
            {
                drawFullBorders(canvas);
            }
        }
    }

    private void drawRelativeBorders(Canvas canvas)
    {
        // Bounds are rounded up, e.g. left 10.2 becomes 11, so lines fall on whole pixels at or
        // inside the image edge.
        getHierarchy().getActualImageBounds(roundedBounds);
        borderRect.set((int) Math.ceil(roundedBounds.left), (int) Math.ceil(roundedBounds.top),
                (int) Math.ceil(roundedBounds.right), (int) Math.ceil(roundedBounds.bottom));

        // Content size without padding, compared against the image size below.
        final int w = getWidth() - getPaddingLeft() - getPaddingRight();
        final int h = getHeight() - getPaddingTop() - getPaddingBottom();

        // borders are drawn only when the image does not fill the view
        if (borderRect.width() != w || borderRect.height() != h)
        {
            // The image bounds are treated as relative to the content area and shifted by the
            // padding before drawing.
            borderRect.offset(getPaddingLeft(), getPaddingTop());

            // The image spans the full width, so only the top and bottom edges border empty space;
            // these are pushed one pixel outward. Example: top 20, bottom 80 gives lines at rows
            // 19 and 80 after the decrement below, just outside rows 20 to 79.
            if (borderRect.width() == w)
            {
                borderRect.top--;
                borderRect.bottom++;
            }

            // Same widening on the left and right when the image spans the full height.
            if (borderRect.height() == h)
            {
                borderRect.left--;
                borderRect.right++;
            }

            // Rect right and bottom are exclusive, so they are pulled in by one to land on a
            // drawable pixel.
            borderRect.right--;
            borderRect.bottom--;
            drawBorderLines(borderRect, canvas);
        }
    }

    private void drawFullBorders(Canvas canvas)
    {
        // The last pixel column and row are width - 1 and height - 1.
        borderRect.set(0, 0, getWidth() - 1, getHeight() - 1);
        drawBorderLines(borderRect, canvas);
    }

    /**
     * Each enabled side is drawn as one line between two corners of rect, using the shared border
     * paint.
     */
    private void drawBorderLines(Rect rect, Canvas canvas)
    {
        if (isLeftBorder())
        {
            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, borderPaint);
        }

        if (isTopBorder())
        {
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, borderPaint);
        }

        if (isRightBorder())
        {
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, borderPaint);
        }

        if (isBottomBorder())
        {
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, borderPaint);
        }
    }
}
