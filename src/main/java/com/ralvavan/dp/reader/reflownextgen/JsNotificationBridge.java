package com.ralvavan.dp.reader.reflownextgen;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JSONUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bridge between Android and Javascript.
 *
 */
public class JsNotificationBridge {

    /**
     * List of listeners.
     */
    protected CopyOnWriteArrayList<NotificationListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Handles notification from the Javascript.
     */
    @JavascriptInterface
    public synchronized void handleNotification(String notificationJson) {
        // Runs on the WebView's JavaScript thread, not the UI thread, so listeners get
        // onArticleReady there. The copy-on-write list lets addListener run during iteration.
        List<String> notificationList =  JSONUtils.createListFromJsonArray(notificationJson);

        // Only the first array element is checked. An empty array or any other name is ignored.
        if (!notificationList.isEmpty() && "setCurrentArticleOk".equals(notificationList.get(0))) {
            for (NotificationListener listener : listeners) {
                listener.onArticleReady();
            }
        }
    }

    /**
     * Adds a NotificationListener to the list of listeners.
     *
     * @param listener The listener.
     */
    public void addListener(NotificationListener listener) {
        listeners.add(listener);
    }


    /**
     * Listener for web content.
     *
     */
    public interface NotificationListener {

        /**
         * Called when an article is ready.
         */
        void onArticleReady();
    }
}
