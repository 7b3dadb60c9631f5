package com.ralvavan.dp.reader.engine;

/**
 * Visibility listener for view elements.
 */
public interface VisibilityListener {

    /**
     * Called when the view is shown.
     */
    void onShow();

    /**
     * Called when the view is hidden.
     */
    void onHide();
}
