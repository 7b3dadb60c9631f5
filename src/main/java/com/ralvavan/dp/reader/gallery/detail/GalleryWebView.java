/*
 * Wraps a transparent WebView that renders an image's title as an HTML body, styled with the CSS
 * text given at construction. Each loadDescription call builds a full page embedding that CSS and
 * the title, then requests a new layout.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.webview.WebViewUtils;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

public class GalleryWebView extends FrameLayout {

    private WebView webView;
    /**
     * styleCss may be null when the stylesheet could not be read. Concatenation then writes the
     * text "null" inside the style element.
     */
    private String styleCss, bodyHtml;
    private LEImageDescription description;

    public GalleryWebView(Context context, String styleCss) {
        super(context);
        this.styleCss = styleCss;


        initWebView();
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        webView = new WebView(getContext());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebViewUtils.configure(webView);
        setBackgroundColor(Color.TRANSPARENT);
        // Software rendering is applied only on API 11 and later, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setInitialScale(1);

        addView(webView);


    }

    /**
     * Resets the WebView to fill this frame again after the parent has given the frame new layout
     * params.
     */
    public void relayout() {
        if (webView != null) {
            webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
	
	public void loadDescription(LEImageDescription description)
	{
		this.description = description;
        // The title is inserted into the body without escaping, so any markup it holds is
        // rendered. description must be non-null.
        bodyHtml = this.description.getTitle();
        webView.loadDataWithBaseURL(null, "<html >" +
                "<head> " +
                "<style type=\"text/css\">" + styleCss + "</style>" +
                " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />" +
                " </head> " +
                "<body > "+bodyHtml+"</body>" +
                "</html>", "text/html", "UTF-8", null);

        requestLayout();

	}

}
