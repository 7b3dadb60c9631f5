package com.ralvavan.dp.reader.layoutelements.pdf.model;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * This interface represents a view of a PDF page. It is used to decouple the implementation from the interface
 *
 */
public interface PageView {

    /**
     * Return the rect of the given page.
     *
     * @param index      Page index to get the size for
     * @return the associated page rect
     */
    RectF getPageRect(int index);

    /**
     * Convert an rectangle from screen coordinates to page coordinates
     *
     * @return the view page rect in page coordinate space
     */
    RectF toPageRect(RectF viewRect);

    /**
     * Return the current selection
     *
     */
    TextRange getCurrentRange();

    /**
     * Set the new selection
     * @param range the new selection to set
     */
    TextRange setCurrentRange(TextRange range);

    /**
     * Find the corresponding selection for the given points
     *
     * @param startPoint the starting point in view space
     * @param endPoint   the end point in view space
     */
    TextSelection findSelection(PointF startPoint, PointF endPoint);

    /**
     * Update the view with the given selection
     *
     * @param context   the context to use
     * @param selection the selection to use
     */
    void highlightSelection(Context context, TextSelection selection);

    /**
     * Check if the given range is selectable
     *
     * @param range check if selectable
     * @return true if selectable false if not
     */
    boolean isSelectable(TextRange range);
}
