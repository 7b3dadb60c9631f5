/*
 * Bridge object exposed to page JavaScript; each onMutation call from the page goes to every
 * registered listener.
 */
package com.ralvavan.dp.reader.layoutelements.translation.webview;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CopyOnWriteArrayList;

public class MutationDispatcher {


    /**
     * Copy-on-write lets listeners be added while the bridge thread iterates.
     */
    protected CopyOnWriteArrayList<MutationListener> listeners = new CopyOnWriteArrayList<MutationListener>();


    public interface MutationListener {
        public void onMutated();
    }

    @JavascriptInterface
    public void onMutation() {

        for (MutationListener listener : listeners) {

            listener.onMutated();
        }
    }

    public void addListener(MutationListener listener) {

        listeners.add(listener);
    }
}
