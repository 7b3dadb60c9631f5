package com.ralvavan.framework.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Progress notifications.
 */
public class ProgressUtils
{
    /**
     * Hands the progress it observes on to its listeners, until it is released.
     */
    public static class ProgressObserver
    {
        /**
         * Told of the progress.
         */
        public interface OnProgressListener
        {
            /**
             * @param progress : the progress, from 0 to 1.
             * @param delta : the amount done since the last notification.
             * @param total : the whole amount.
             */
            void onProgress(float progress, long delta, long total);
        }

        private final CopyOnWriteArrayList<OnProgressListener> listeners = new CopyOnWriteArrayList<OnProgressListener>();

        public void addListener(OnProgressListener listener)
        {
            listeners.addIfAbsent(listener);
        }

        public void removeListener(OnProgressListener listener)
        {
            listeners.remove(listener);
        }

        /**
         * Drops all the listeners; nothing is handed on afterwards.
         */
        public void release()
        {
            listeners.clear();
        }
    }
}
