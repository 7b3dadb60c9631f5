/*
 * Provides a WebView preset for JavaScript, DOM and database storage, zoom and wide viewports, and
 * routes each link the user follows through the app's deep-link handler. An optional
 * WebViewListener, which may be null or replaced at any time, is told when a load starts and when
 * a page finishes. loadUrl and intercepted http links report the start, and onPageFinished reports
 * the page title, or the URL when there is no title.
 */
package com.ralvavan.afdptemplatemodule.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.framework.utils.deeplink.DeepLinkCallback;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandler;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;

/**
 * View which handles deep links and loads urls (see {@link #initSettings()})
 */
public class WebViewModule extends WebView {


    public WebViewModule(Context context) {
        super(context);
        initSettings();
    }

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    public WebViewListener getWebViewListener() {
        return this.listener;
    }

    public void initSettings() {

        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setSaveFormData(true);
        this.getSettings().setAllowContentAccess(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= 16) {
            // These setters exist only from API 16. They stop pages opened from file URLs from
            // reading other files or other origins.
            this.getSettings().setAllowFileAccessFromFileURLs(false);
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        this.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        this.getSettings().setDisplayZoomControls(false);

        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);

        // Cache and storage
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setGeolocationEnabled(true);
        this.getSettings().setDatabaseEnabled(true);


        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                final StoreKitDeepLinkHandlerInterface dlHandler = StoreKitApplication.getInstance().getDeepLinkHandler();
                // If open returns true and the link is not an Aqf deep link, the link is handled
                // here: http and https load in place, tel: opens the dialer, and any other scheme
                // is dropped. Every other link goes to handleUri.
                boolean isSpecialDeepLink = dlHandler.open(view.getContext(), Uri.parse(url));
                if (isSpecialDeepLink && !StoreKitDeepLinkHandler.isAqfDeeplink(Uri.parse(url))) {
                    if (url.startsWith("http")) {
                        notifyLoadingStarted();
                        // view is this WebViewModule; the base loadUrl is used so the listener
                        // gets onLoadingStarted only once.
                        WebViewModule.super.loadUrl(url);
                    } else if (url.startsWith("tel:")) {
                        Intent iDial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        view.getContext().startActivity(iDial);
                    }

                } else {
                    // This cast requires the view to have been built with an AppCompatActivity
                    // context; any other context throws ClassCastException.
                    dlHandler.handleUri((AppCompatActivity) view.getContext(), Uri.parse(url), new DeepLinkCallback() {
                        @Override
                        public void onIntent(@Nullable Intent intent) {
                            if (intent != null) {
                                view.getContext().startActivity(intent);
                            }
                        }
                    }, DeepLinkHandler.DeepLinkSource.deepLinkFromWebView);
                }
                // Returning true on every path means the WebView never follows a link on its own.
                // Only the explicit super.loadUrl call above loads a followed link.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }


            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                String title = webView.getTitle();
                // A page without a title, for example a bare image URL, shows its address instead.
                if (TextUtils.isEmpty(title)) {
                    title = url;
                }

                notifyTitleChanged(title);
            }


        });


        this.setWebChromeClient(new WebChromeClient( ) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the default behaviour runs, so the activity's progress bar is driven by the
                // listener callbacks alone.
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Each call here raises onLoadingStarted once, after the load has been queued.
        notifyLoadingStarted();
    }

    protected void notifyTitleChanged(String title) {
        if (listener != null) {
            // A null title is passed on as "", so listeners never receive null.
            listener.onTitleChanged(title == null ? "" : title);
        }
    }

    protected void notifyLoadingStarted() {
        if (listener != null) {
            listener.onLoadingStarted();
        }
    }

    private WebViewListener listener;

    public interface WebViewListener {
        void onTitleChanged(String title);

        void onLoadingStarted();
    }

}
