package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.util.List;

/**
 * Manage highlighting sessions and notify listeners about highlighting.
 */
public interface HighlightApi extends ReaderObservable {

    /**
     * Called on the UI thread as annotated; HighlightApiImpl forwards values from the activity's
     * result receiver.
     */
    interface ProgressListener {
        /**
         * Called when progress for this action is updated.
         * @param value the progress value.
         */
        @UiThread
        void onProgress(float value);
    }

    /**
     * Opaque token with no methods. Pass it back to notifyHighlight to identify the session it
     * came from.
     */
    interface HighlightHandle {

    }

    /** The highlighter session interface. */
    interface HighlightListener {
        /**
         * Highlighting result has changed. Update UI for elements.
         * @param action the action that has been performed.
         */
        @UiThread
        void onHighlight(@NonNull  HighlightHandle handle,
                         @NonNull  String action,
                         @Nullable List<Object> arguments);
    }

    /**
     * Return a highlighting session for this key, or null if no supported reader has this name.
     * @param key the name of a reader in the document.
     */
    @Nullable HighlightHandle getSession(@NonNull String key);

    /**
     * Signal an event that is happening for specified action
     * @param handle the session concerned.
     * @param action the action that is happening.
     * @param arguments a list of additional arguments
     */
    void notifyHighlight(@NonNull HighlightHandle handle,
                         @NonNull String action,
                         @Nullable List<Object> arguments);

    /**
     * Listeners receive every notifyHighlight call, whatever session the handle belongs to.
     */
    void addListener(@NonNull HighlightListener listener);

    /**
     * Attempts to remove listener
     * @param listener a previously added listener.
     */
    void removeListener(@NonNull HighlightListener listener);
}
