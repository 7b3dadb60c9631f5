package com.ralvavan.dp.kioskkit.callback;

/**
 * Success-only callback; ErrorActionListener is the variant that also reports failures.
 */
public interface ActionListener {
    /**
     * Notifies caller that an action has been performed
     */
    void onAction();
}
