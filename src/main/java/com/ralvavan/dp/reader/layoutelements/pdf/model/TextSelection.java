package com.ralvavan.dp.reader.layoutelements.pdf.model;

/**
 * Simple interface to represent a text selection
 *
 */
public interface TextSelection {
    /**
     * Return the page Index that the selection lays on
     *
     */
    int getPageIndex();

    /**
     * PageView.findSelection produces selections from two view-space points; getPageIndex names
     * the page the rectangles lie on.
     */
    int getRectCount();


    String getText();

    /**
     * Check if this selection is visible
     *
     * @return true if selection is visible. False if not
     */
    boolean isVisible();
}
