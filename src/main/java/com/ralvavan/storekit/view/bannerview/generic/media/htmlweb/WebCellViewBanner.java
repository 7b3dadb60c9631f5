/*
 * Shows a store media element as a web banner and tells a BannerStateListener whether it ended in
 * error. bindElement stores the element and listener and, for a _self target with a URL, loads a
 * web cell item built by createCellViewItem. The client from getWebViewClient, bound back to this
 * banner, turns page finish and load errors into loadImage or onLoadError, which call
 * onStateChanged. Taps on links inside the page go to the app's deep link handler or an external
 * activity instead of loading in place.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.htmlweb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.WebCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewItemListener;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;
import com.ralvavan.framework.utils.deeplink.DeepLinkCallback;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandler;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.entity.interfaces.ExtendedMediaInterface;
import com.ralvavan.storekit.entity.interfaces.VideoInterface;
import com.ralvavan.storekit.entity.types.LinkTarget;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;

import java.util.List;

public class WebCellViewBanner extends WebCellView implements CellViewItemListener<WebCellViewModel> {

    /**
     * Element last passed to bindElement; loadImage reads its target to choose between success and
     * error.
     */
    public ExtendedMediaInterface storeElement;
    public StoreElementHtmlBannerWebClient webClient;
    /**
     * Receiver of state changes; cleared on detach, after which loadImage and onLoadError report
     * nothing.
     */
    private BannerStateListener bannerListener;

    /**
     * error is true for a missing or non-_self target or a load failure, and false only when a
     * _self page finished without an error flag.
     */
    public interface BannerStateListener {
        public void onStateChanged(boolean error);
    }

    public static class StoreElementHtmlBannerWebClient extends WebViewClient implements DeepLinkCallback {

        WebCellViewBanner banner;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // Only links in this banner's own WebView that come from a hit test of known type
            // (HitTestResult.UNKNOWN_TYPE is 0) are intercepted; anything else returns false and
            // the WebView loads the URL itself.
            if (view.getParent() == banner
                    && view.getHitTestResult() != null
                    && view.getHitTestResult().getType() > 0) {

                Uri uri = Uri.parse(url);

                StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();
                // URIs the app handler can open, except those isAqfDeeplink accepts, go to an
                // external activity for ACTION_VIEW and are dropped if none resolves; all others
                // are handled in app, with this client receiving any resulting intent in onIntent.
                if (deepLinkHandler.canOpen(banner.getContext(), uri) && !StoreKitDeepLinkHandler.isAqfDeeplink(Uri.parse(url))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        view.getContext().startActivity(intent);
                    }
                } else {
                    // The cast requires the banner to live in an AppCompatActivity context.
                    deepLinkHandler.handleUri((AppCompatActivity) banner.getContext(), uri, this, DeepLinkHandler.DeepLinkSource.deepLinkFromWebView);
                }
                result = true;
            }

            return result;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            // Ignores WebViews that are not direct children of this banner; an AQWebView that
            // flagged an error reports failure, any other finished page counts as loaded.
            if (view.getParent() == banner) {
                if (view instanceof AQWebView) {
                    if (((AQWebView) view).isAnErrorOccurred()) {
                        banner.onLoadError(url);
                    } else {
                        banner.loadImage();
                    }
                } else {
                    banner.loadImage();
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failure is reported only when the AQWebView's own error flag is set; otherwise the
            // outcome is left to onPageFinished.
            if (view.getParent() == banner && view instanceof AQWebView) {
                if (((AQWebView) view).isAnErrorOccurred()) {
                    banner.onLoadError(request.getUrl().toString());
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            if (view.getParent() == banner && view instanceof AQWebView) {
                if (((AQWebView) view).isAnErrorOccurred()) {
                    banner.onLoadError(request.getUrl().toString());
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);

            if (view.getParent() == banner && view instanceof AQWebView) {
                if (((AQWebView) view).isAnErrorOccurred()) {
                    banner.onLoadError(error.getUrl());
                }
            }
        }

        /**
         * Every callback compares against or dereferences banner, so this must run before the
         * client is attached; getWebViewClient does it.
         */
        public void setBanner(WebCellViewBanner banner) {
            this.banner = banner;
        }

        @Override
        public void onIntent(Intent intent) {
            // Starts intents produced by the deep link handler from the banner's context; null
            // means nothing to launch.
            if (intent != null) {
                banner.getContext().startActivity(intent);
            }
        }
    }

    public WebCellViewBanner(Context context) {
        super(context);
        setWebClientListener(getWebViewClient());
        setEnableProgressBar(false);
    }

    public void bindElement(final ExtendedMediaInterface element, BannerStateListener listener) {
        storeElement = element;
        bannerListener = listener;

        // _self targets load in place; with an empty URL nothing is loaded and the listener is not
        // notified.
        if (element != null && LinkTarget._self == element.getTarget()) {

            if (!TextUtils.isEmpty(storeElement.getUrl())) {
                setVisibility(View.VISIBLE);
                setWebClientListener(getWebViewClient());
                loadElement(element);
            }

        } else if (element != null && LinkTarget._blank == element.getTarget()) {
            // _blank targets get their item set without a page load and report the error state at
            // once, so a listener must be passed here.
            setCellViewItem(createCellViewItem(element));
            bannerListener.onStateChanged(true);
        } else {
            if (bannerListener != null) {
                bannerListener.onStateChanged(true);
            }
        }
    }

    public void loadElement(final ExtendedMediaInterface element) {
        updateItem(createCellViewItem(element));
    }

    /**
     * Muted elements and videos get LinkKind.none and a true muted flag, others LinkKind.unknown
     * and false; only videos carry media URLs. Example: a muted non-video element gives none, true
     * and null media URLs.
     */
    private CellViewItem<WebCellViewModel> createCellViewItem(final ExtendedMediaInterface element) {
        boolean isVideo = element instanceof VideoInterface;
        ItemInfo.LinkKind linkType = element.isMuted() || isVideo ? ItemInfo.LinkKind.none : ItemInfo.LinkKind.unknown;
        List mediaUrls = isVideo ? element.getMediaUrls() : null;

        return new CellViewItem<WebCellViewModel>(element.getIdentifier(),
                new WebCellViewModel(
                        linkType,
                        null,
                        element.getUrl(),
                        element.isMuted() || isVideo,
                        mediaUrls),
                ItemInfo.MediaKind.web, this);
    }

    public StoreElementHtmlBannerWebClient getWebViewClient() {
        if (webClient == null) {
            webClient = new StoreElementHtmlBannerWebClient();
        }

        // Rebinding on every call keeps the lazily created client pointing at this banner.
        webClient.setBanner(this);

        return webClient;
    }

    @Override
    public void onItemClicked(CellViewItem<WebCellViewModel> item) {

    }

    public void loadImage() {
        if (bannerListener != null) {
            // A page finishing for any target other than _self still counts as an error.
            if (storeElement != null && LinkTarget._self == storeElement.getTarget()) {
                bannerListener.onStateChanged(false);
            } else {
                bannerListener.onStateChanged(true);
            }
        }
    }

    /**
     * The url is not used; every load error reports the error state.
     */
    public void onLoadError(String url) {
        if (bannerListener != null) {
            bannerListener.onStateChanged(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bannerListener = null;
    }
}
