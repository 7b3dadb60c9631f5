/*
 * Receives notifications from the render page, which calls handleNotification through the
 * JavaScript interface named "Android", and forwards them to every registered listener. Each
 * notification is a JSON array whose first element names the event. For spreadDisplayed, the
 * second element is the spread index.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JSONUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RenderBridge {

    protected CopyOnWriteArrayList<BridgeListener> listeners = new CopyOnWriteArrayList<>();

    public interface BridgeListener {
        void onLoad();

        void onSpreadDisplayed(int index);

        void onReady();
    }

    @JavascriptInterface
    public synchronized void handleNotification(String jsonArray) {
        List<String> parameters = JSONUtils.createListFromJsonArray(jsonArray);
        if (!parameters.isEmpty()) {
            String type = parameters.get(0);
            if ("onload".equals(type)) {
                for (BridgeListener listener : listeners) {
                    listener.onLoad();
                }
            } else if ("ready".equals(type)) {
                for (BridgeListener listener : listeners) {
                    listener.onReady();
                }
            } else if ("spreadDisplayed".equals(type)) {
                int index = Integer.parseInt(parameters.get(1));
                for (BridgeListener listener : listeners) {
                    listener.onSpreadDisplayed(index);
                }
            }
        }
    }

    public void addListener(BridgeListener listener) {
        listeners.add(listener);
    }
}
