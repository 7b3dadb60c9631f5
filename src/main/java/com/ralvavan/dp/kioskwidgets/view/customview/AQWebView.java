/*
 * A WebView configured as a small browser whose loadUrl(String) and resume calls both pass through
 * one connectivity check. With no connected network it switches to cache-only mode; when online it
 * uses default caching. The last requested URL and whether that request happened offline are kept,
 * so attaching, becoming visible or resuming re-runs the same logic. That logic reloads only on a
 * first load, a new URL or a change between online and offline, and otherwise just resumes the
 * WebView. The page-finished and error flags are reset before each real load.
 */
package com.ralvavan.dp.kioskwidgets.view.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AQWebView extends WebView {

    /**
     * When false, onTouchEvent returns false without passing the event to WebView, so the page
     * ignores touches.
     */
    private boolean navigable;
    /**
     * Tri-state: null before any load, then true or false for whether the last load ran with no
     * connected network.
     */
    private Boolean wasOffline;
    /**
     * Last URL given to loadUrl; it stays set after loading, so every later resume goes back
     * through loadWithNetworkFallback.
     */
    private String pendingUrl;

    /**
     * Both flags are reset to false before each real load and are otherwise changed only through
     * their setters.
     */
    protected boolean pageFinished = false;
    protected boolean anErrorOccurred = false;

    public AQWebView(Context context) {
        this(context, null);
    }

    public AQWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AQWebView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        // Every constructor chains to this one, so each instance gets the same settings and
        // initial state.
        configureSettings();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean onTouchEvent = false;
        if (navigable) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Reports a scroll change with unchanged coordinates at each touch-down, so
                // onScrollChanged overrides see the start of every gesture even when nothing
                // scrolls.
                onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
            }
            onTouchEvent = super.onTouchEvent(motionEvent);
        }
        return onTouchEvent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        navigable = true;
        wasOffline = null;

        // Set WebView options so that tablet webviews behaves like a
        // mini-browser
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(true);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        setScrollContainer(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // On API 16 and later, pages loaded from file URLs get no access to other file or
        // cross-origin content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(false);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient() {
        });
        getSettings().setDomStorageEnabled(true);
        // The application cache is kept under the app's cache directory.
        getSettings().setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
    }

    @Override
    public void loadUrl(final String url) {
        // Routes plain loads through the connectivity check instead of loading directly.
        loadWithNetworkFallback(url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A URL requested before the view was attached is loaded here, using the connectivity at
        // attach time.
        onResume();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, connectivity is checked again and the page may be
        // reloaded from network or cache.
        if (visibility == VISIBLE)
            AQWebView.this.onResume();
    }

    @Override
    public void onResume() {
        // With a remembered URL, resume is delegated to the load logic, which ends in either a
        // reload or super.onResume().
        if (!TextUtils.isEmpty(pendingUrl)) {
            loadWithNetworkFallback(pendingUrl);
        } else {
            super.onResume();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // SETTER / GETTER
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    public void setPageFinished(boolean pageFinished) {
        this.pageFinished = pageFinished;
    }

    public boolean isAnErrorOccurred() {
        return anErrorOccurred;
    }

    public void setAnErrorOccurred(boolean anErrorOccurred) {
        this.anErrorOccurred = anErrorOccurred;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void loadWithNetworkFallback(final String url) {
        // The old value is captured before it is overwritten so the same-URL test compares against
        // the previous request; TextUtils.equals treats two nulls as equal.
        final String previousUrl = pendingUrl;
        pendingUrl = url;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no network.
        NetworkInfo networkInfo = (connectivityManager != null) ? connectivityManager
                .getActiveNetworkInfo() : null;

        if (networkInfo == null || !networkInfo.isConnected()) {
            // Load from cache only if there's no available network
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            // Reloads on the first load, on a new url or when switching from online to offline, so
            // the page is reloaded from cache.
            if (wasOffline != null && wasOffline && TextUtils.equals(url, previousUrl)) {
                // already offline: don't reload, only resume
                super.onResume();
            } else {
                // First load
                setPageFinished(false);
                setAnErrorOccurred(false);
                super.loadUrl(url);
            }
            // Recorded after the branch so the next call can tell whether connectivity changed.
            // For example, loading "a" online and then resuming offline reloads from cache; a
            // second offline resume only resumes.
            wasOffline = true;
        } else {
            // Use the default cache behaviour when online
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // Calls super.loadUrl on the first load, on a new url or when coming back online.
            // Otherwise this branch only resumes.
            if (wasOffline == null || wasOffline || !TextUtils.equals(url, previousUrl)) {
                // first load
                setPageFinished(false);
                setAnErrorOccurred(false);
                super.loadUrl(url);
            } else {
                // already loaded once: don't reload, only resume
                super.onResume();
            }
            // Coming back online after an offline load makes the next call with the same URL
            // reload from the network once, then later calls only resume.
            wasOffline = false;
        }
    }
}
