/*
 * Renders HTML offscreen into a bitmap. The constructor connects the JavaScript bridge to capture
 * and posts the creation of a WebView with JavaScript enabled. loadHtml sizes that WebView, builds
 * the page with HtmlBuilder and loads it. When the page animation ends, the bridge calls capture,
 * which draws the WebView into a bitmap of the current size and passes it to each BitmapListener.
 * loadHtml uses webView directly, so it must run after the posted creation.
 */
package com.ralvavan.dp.reader.layoutelements.translation.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewRenderer {

    private CopyOnWriteArrayList<BitmapListener> listeners = new CopyOnWriteArrayList<BitmapListener>();
    private MutationDispatcher jsBridge = new MutationDispatcher();
    private Handler handler = SafeHandler.getInstance().createHandler();
    private WebView webView;
    /**
     * The same instance goes to listeners each time and is overwritten by the next capture of
     * equal size.
     */
    private Bitmap bitmap;

    /**
     * Size from the most recent load; capture draws at whatever these hold when it runs.
     */
    private int width, height;
    private boolean pending = false;


    public interface BitmapListener {
        void onBitmapReady(Bitmap bitmap);
    }


    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewRenderer(final Context context) {

        jsBridge.addListener(new MutationDispatcher.MutationListener() {
            @Override
            public void onMutated() {
                // Bridge methods run off the UI thread; capture posts its drawing to the handler.
                capture();
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    webView = new WebView(context) {
                        {
                            setWebChromeClient(new WebChromeClient());
                            getSettings().setLoadWithOverviewMode(true);
                            getSettings().setUseWideViewPort(true);
                            getSettings().setJavaScriptEnabled(true);
                            getSettings().setDefaultTextEncodingName("UTF-8");
                            setInitialScale(1);
                            // Registered under the name the page script calls, window.JsInterface.
                            addJavascriptInterface(jsBridge, "JsInterface");
                        }
                    };

                } catch (Exception error) {

                    error.printStackTrace();
                }
            }
        });
    }

    public void capture() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    // The bitmap is allocated at the current size, then erased and reused while
                    // the size stays the same.
                    if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {

                        bitmap.eraseColor(Color.TRANSPARENT);
                    } else {

                        // If width or height is zero, createBitmap throws; the catch prints the
                        // error and no listener is notified.
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    }

                    Canvas c = new Canvas(bitmap);
                    // Draws at the size setSize laid the WebView out with.
                    webView.draw(c);

                    notifyListeners(bitmap);

                    pending = false;


                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }


    public void loadHtml(final int width, final int height, final String html, final TextStyle textStyle) {

        setSize(width, height);

        String doc = HtmlBuilder.buildDocument(html, width, height, textStyle);

        webView.loadDataWithBaseURL(null, doc, "text/html", "UTF-8", null);
    }

    private void setSize(int w, int h) {

        // A transparent WebView background leaves the pixels the text doesn't cover clear in the
        // bitmap.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Layout runs only when the size changes; an equal size reuses the existing layout.
        if (w != width || h != height) {

            width = w;
            height = h;
            // Lays out the WebView by hand so that draw in capture has this size.
            webView.layout(0, 0, width, height);
        }
    }

    protected void notifyListeners(Bitmap bmp) {

        if (listeners != null) {

            for (BitmapListener listener : listeners) {

                listener.onBitmapReady(bmp);
            }
        }
    }

    public void addListener(BitmapListener listener) {

        listeners.add(listener);
    }

}
