package com.ralvavan.dp.reader.engine;

/**
 * Receives pause, resume and destroy notifications.
 */
public interface ViewStateListener {

    /**
     * Notify implementors of a pause
     */
    void onPause2();

    /**
     * Notify implementors of a resume
     */
    void onResume2();

    /**
     * Notify implementors of a destruction
     */
    void onDestroy2();
}
