package com.ralvavan.dp.reader.layoutelements.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common settings of the web views that show issue content (HTML text elements, full-screen web
 * views, gallery pages): JavaScript and DOM storage on, access to the local files, and the
 * page fitted to the view.
 */
public class WebViewUtils {

    private WebViewUtils() {
    }

    /**
     * Applies the settings for local issue content.
     */
    public static void applyDefaultSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
    }

    public static void setupWebView(WebView webView) {
        applyDefaultSettings(webView);
    }

    public static void configure(WebView webView) {
        applyDefaultSettings(webView);
    }
}
