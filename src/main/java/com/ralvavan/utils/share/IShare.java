package com.ralvavan.utils.share;

import android.net.Uri;

/**
 * Shares a text, subject, link and picture through the device's sharing apps.
 */
public interface IShare {

    /**
     * Told once the share has been handed to the sharing app.
     */
    interface OnShareListener {
        void onShared();
    }

    /**
     * @param body the text
     * @param subject the subject (for mail)
     * @param url a link added after the text, or null
     * @param image a picture to attach, or null / empty
     * @param listener told once the share is handed over, or null
     */
    void post(CharSequence body, CharSequence subject, String url, Uri image, OnShareListener listener);
}
