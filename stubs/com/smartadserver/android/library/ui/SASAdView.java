/*
 * Stand-in for the Smart AdServer SDK (not served): the ad view the splash screen configures.
 * No ad server is reachable, so every load ends in adLoadingFailed and no ad is shown.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout {

    /** Where ad requests would go; kept for the record. */
    static String baseUrl;
    static boolean loggingEnabled;

    protected final List<OnStateChangeListener> stateChangeListeners = new ArrayList<>();
    protected View loaderView;

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public SASAdView(Context context) {
        super(context);
    }

    public static void enableLogging() {
        loggingEnabled = true;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setLoaderView(View loaderView) {
        this.loaderView = loaderView;
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    /**
     * No ad is to be had here: the handler hears at once that loading failed.
     */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        if (handler != null) {
            handler.adLoadingFailed(new Exception("No ad available (site " + siteId + ", page " + pageId + ", format " + formatId + ")"));
        }
    }

    public void onDestroy() {
        stateChangeListeners.clear();
    }
}
