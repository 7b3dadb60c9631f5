package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PdfAnnotation;

/**
 * Listen for events on the selection
 *
 */
public interface SelectionListener {
    /**
     * Triggered when an annotation has been added through this selection model
     *
     */
    void onAnnotationAdded(PdfAnnotation annotation);

    /**
     * Trigger when the current annotation has been deleted.
     */
    void onAnnotationRemoved(PdfAnnotation annotation);

    /**
     * Trigger when the current annotation has been modified.
     */
    void onAnnotationChanged();

    /**
     * Listen to copy request
     */
    void onCopyRequested();

    /**
     * Description of a color for an highlight to express to the selection controller
     *
     */
    enum HighlightColor {
        /**
         * Color Blue
         */
        BLUE,
        /**
         * Color Green
         */
        GREEN,
        /**
         * Color Pink
         */
        PINK,
        /**
         * Color Yellow
         */
        YELLOW,
        /**
         * Default value
         */
        DEFAULT,
        /**
         * No text color
         */
        NONE;
    }
}
