/*
 * Shows the model's url in a JavaScript-enabled web view, with a centred progress bar added after
 * it so it lies on top. updateItem stores the item and, when a url exists, shows the bar if
 * enabled and starts the load. The chrome client hides the bar once progress reaches 100.
 * setCellViewItem only stores, and setEnableProgressBar decides whether later loads show the bar.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;

/**
 * Cell that shows a web page: the model's url in a web view (a direct child of the cell), with a
 * progress bar over it while the page loads.
 */
public class WebCellView extends CellView<WebCellViewModel> {

    /**
     * Null until setCellViewItem or updateItem runs; updateItem stores even a null or url-less
     * model, replacing the previous item.
     */
    protected CellViewItem<WebCellViewModel> item;
    protected final AQWebView webView;
    protected final ProgressBar progressBar;
    /**
     * True by default and read only when updateItem starts a load, so turning it back on does not
     * show the bar for a page already loading.
     */
    private boolean enableProgressBar = true;

    public WebCellView(Context context) {
        super(context);
        webView = new AQWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The chrome client reads progressBar only when progress arrives, by which time the
        // constructor below has assigned it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Earlier progress updates leave the bar as updateItem set it; only full progress
                // hides it.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // The web view is added first and fills the cell, so the bar added next draws above it.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
        // Hidden at start; only updateItem makes it visible.
        progressBar.setVisibility(View.GONE);
    }

    public void setWebClientListener(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setEnableProgressBar(boolean enable) {
        enableProgressBar = enable;
        // Disabling hides a bar already showing; enabling shows nothing until the next load.
        if (!enable) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the item without loading its page.
     */
    public void setCellViewItem(CellViewItem<WebCellViewModel> item) {
        this.item = item;
    }

    public CellViewItem<WebCellViewModel> getCellViewItem() {
        return item;
    }

    /**
     * Keeps the item and loads its page.
     */
    @Override
    public void updateItem(CellViewItem<WebCellViewModel> model) {
        setCellViewItem(model);
        // If the model, its item or the url is null, nothing loads, yet the item is still stored
        // and the web view keeps its previous page.
        if (model != null && model.getItem() != null && model.getItem().getUrl() != null) {
            if (enableProgressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(model.getItem().getUrl());
        }
    }
}
