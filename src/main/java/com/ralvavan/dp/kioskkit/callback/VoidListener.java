package com.ralvavan.dp.kioskkit.callback;

/**
 * Completion callback with no error path, unlike CompletionListener.
 */
public interface VoidListener {
    /**
     * Notifies caller that an action has been performed without error
     */
    void onComplete();
}
