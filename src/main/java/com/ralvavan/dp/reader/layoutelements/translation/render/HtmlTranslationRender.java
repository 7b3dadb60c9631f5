/*
 * Renders translation spreads to bitmaps by loading a local HTML page in one off-screen WebView
 * and drawing that view onto a half-scale canvas. startRender loads the page. The page's "onload"
 * notification through RenderBridge triggers AF.init with the stored URLs and font scale. Its
 * "ready" notification flushes the waiting callbacks. Tasks waiting in displayQueue run one at a
 * time: a task runs, the page reports "spreadDisplayed" with its index, and onSpreadDisplayed
 * draws the WebView into spreadBitmap, hands it to the task's callback and starts the next. All
 * WebView work is posted to one handler, so it runs in post order.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

public class HtmlTranslationRender {

    /**
     * Shared instance, created lazily by getInstance with the application context and read by
     * requireInstance and isInitialized.
     */
    private static HtmlTranslationRender instance;

    private float fontScale;

    private String panelingUrl;

    private String translationUrl;

    private String fontFolderUrl;

    private WebView webView;

    /**
     * Default pixel format for spread bitmaps. RGB_565 uses two bytes per pixel and has no alpha
     * channel. reset restores currentConfig to this value.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    /**
     * True from the first startRender until the page reports ready. While it is set, further
     * startRender calls only register their callback.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Set while a task is running and its spreadDisplayed notification is awaited. displayNext
     * starts no other task while it is true.
     */
    private AtomicBoolean displaying = new AtomicBoolean(false);

    /**
     * Centre of the index window that displayNext accepts. A task within one index of it runs and
     * others are dropped; for example, at 4, indices 3, 4 and 5 pass and 7 is discarded.
     */
    private int currentIndex = -1;

    private AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * WebView creation, page loading and script calls all go through this handler. Android
     * handlers run posted work in order, so later posts find the WebView already created.
     */
    private Handler handler = SafeHandler.getInstance().createHandler();

    private CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();

    private LinkedBlockingDeque<SpreadRenderTask> displayQueue = new LinkedBlockingDeque<>();

    private Bitmap.Config currentConfig = bitmapConfig;

    /**
     * Reused across spreads when its size matches, so a bitmap handed to a callback is erased and
     * redrawn for later spreads and is recycled by reset.
     */
    private Bitmap spreadBitmap;

    /**
     * Scales drawing by one half on each axis, in step with the halved bitmap dimensions used in
     * onSpreadDisplayed.
     */
    private Canvas canvas = new Canvas();
    private SpreadRenderTask currentTask;

    private RenderBridge bridge;

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HtmlTranslationRender(final Context context) {
        canvas.scale(0.5f, 0.5f);
        bridge = new RenderBridge();
        // Routes the page's notifications: onload starts initialisation, ready flushes callbacks
        // and spreadDisplayed draws the spread.
        bridge.addListener(new RenderBridge.BridgeListener() {
            @Override
            public void onLoad() {
                initRenderer();
            }

            @Override
            public void onReady() {
                HtmlTranslationRender.this.onReady();
            }

            @Override
            public void onSpreadDisplayed(int index) {
                // Negative indices from the page are ignored.
                if (index >= 0) {
                    HtmlTranslationRender.this.onSpreadDisplayed(index);
                }
            }
        });
        // Creates the web view through the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Lets draw() render the whole document rather than only the visible area.
                        // It must be called before any WebView is created, so it comes before the
                        // construction below.
                        WebView.enableSlowWholeDocumentDraw();
                    }
                    webView = new WebView(context) {
                        {
                            setWebChromeClient(new WebChromeClient());
                            getSettings().setLoadWithOverviewMode(true);
                            getSettings().setUseWideViewPort(true);
                            getSettings().setJavaScriptEnabled(true);
                            getSettings().setDefaultTextEncodingName("UTF-8");
                            getSettings().setAllowContentAccess(true);
                            getSettings().setAllowFileAccess(true);
                            getSettings().setAllowFileAccessFromFileURLs(true);
                            getSettings().setAllowUniversalAccessFromFileURLs(true);
                            addJavascriptInterface(bridge, "Android");
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the shared renderer. On the first call it builds the renderer with the application
     * context, so the long-lived WebView holds no activity; later calls ignore the context.
     */
    public synchronized static HtmlTranslationRender getInstance(Context context) {
        if (instance == null) {
            instance = new HtmlTranslationRender(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * When no instance exists it prints a stack trace and returns null, so callers should check
     * isInitialized first.
     */
    public synchronized static HtmlTranslationRender requireInstance() {
        if (instance == null) {
            RuntimeException runtimeException = new RuntimeException(HtmlTranslationRender.class + " cannot be got, you need to initialize it before : getInstance(Context context).");
            runtimeException.printStackTrace();
        }
        return instance;
    }

    public synchronized static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Registers each callback only once, even across repeated calls. Only the first call since the
     * last ready stores the parameters and loads the page. Calls made while started is set keep
     * their callback for the flush but do not change the URLs or the font scale. An empty
     * fontFolderUrl falls back to the bundled asset fonts.
     */
    public synchronized void startRender(RenderCallback callback, String panelingUrl, String translationUrl, String fontFolderUrl, float fontScale) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (!started.get()) {
            started.set(true);
            this.panelingUrl = panelingUrl;
            this.translationUrl = translationUrl;
            this.fontFolderUrl = StringUtils.isEmpty(fontFolderUrl) ? "file:///android_asset/fonts" : fontFolderUrl;
            this.fontScale = fontScale;
            checkParameters();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted after the WebView creation runnable, so webView is set by now unless
                    // creation threw.
                    webView.loadUrl("file:///android_asset/translationrender/index.html");
                }
            });
        }
    }

    /**
     * Called on the page's onload notification. It passes the stored parameters to AF.init as
     * three quoted strings and a number, for example AF.init('a','b','c',1.5).
     */
    private void initRenderer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.evaluateJs(webView, "AF.init('" + escapeJs(panelingUrl) + "','" + escapeJs(translationUrl) + "','" + escapeJs(fontFolderUrl) + "'," + fontScale + ")");
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a'b becomes a\'b, and a null value becomes the text
        // null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Clears started so a later startRender can load the page again, then tells every waiting
     * callback that initialisation finished.
     */
    private void onReady() {
        ready.set(true);
        started.set(false);
        flushCallbacks();
    }

    /**
     * Runs on a bridge notification, and the index must match the current task's spread. The
     * bitmap is then cleared and reused when its size matches, or created anew and bound to the
     * canvas. After delivery, displaying is cleared and the next queued task starts. Index
     * mismatches and exceptions are only logged.
     */
    private synchronized void onSpreadDisplayed(int index) {
        try {
            if (currentTask != null) {
                SpreadInfo spreadInfo = currentTask.getSpreadInfo();
                if (spreadInfo != null && spreadInfo.getIndex() == index) {
                    if (spreadBitmap != null && !spreadBitmap.isRecycled() && spreadBitmap.getWidth() == spreadInfo.getWidth() && spreadBitmap.getHeight() == spreadInfo.getHeight()) {
                        spreadBitmap.eraseColor(Color.TRANSPARENT);
                    } else {
                        spreadBitmap = Bitmap.createBitmap(spreadInfo.getWidth() / 2, spreadInfo.getHeight() / 2, currentConfig);
                        canvas.setBitmap(spreadBitmap);
                    }
                    // Draws the current page state into the bitmap through the scaled canvas.
                    webView.draw(canvas);
                    deliverBitmap(spreadBitmap);
                    displaying.set(false);
                    displayNext();
                } else {
                    new RuntimeException(getClass() + " cannot display spread. Notification from webview for index (" + index
                            + ") don't match the index we are waiting for render (" + spreadInfo.getIndex() + ").").printStackTrace();
                }
            } else {
                new RuntimeException(getClass() + " cannot display spread. Renderer task for index (" + index + ") is null.").printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the queue from the tail to at most three tasks, keeping the oldest. If nothing is
     * displaying, it then polls from the head. A task outside currentIndex ±1 is dropped and the
     * next one tried recursively; with currentIndex -1, only indices -2 to 0 run.
     */
    private synchronized void displayNext() {
        Log.d("HtmlTranslationRender", "_displaySpreadBlockingQueue size : " + displayQueue.size());
        while (displayQueue.size() > 3) {
            displayQueue.removeLast();
        }
        if (!displaying.get()) {
            currentTask = displayQueue.poll();
            if (currentTask != null) {
                Log.d("HtmlTranslationRender", "_displaySpreadTask : " + currentTask + " for index (" + currentTask.getSpreadInfo().getIndex() + ")");
                if (currentTask.getSpreadInfo().getIndex() <= currentIndex + 1 && currentTask.getSpreadInfo().getIndex() >= currentIndex - 1) {
                    displaying.set(true);
                    // displaying is set before run, so a reentrant displayNext will not start a
                    // second task.
                    currentTask.run();
                } else {
                    displayNext();
                }
            } else {
                Log.d("HtmlTranslationRender", "_displaySpreadTask null.");
            }
        }
    }

    private void checkParameters() {
        // Only logs when a parameter is empty or the font scale is not positive; startRender goes
        // on either way.
        if (StringUtils.isEmpty(panelingUrl) || StringUtils.isEmpty(translationUrl) || StringUtils.isEmpty(fontFolderUrl) || !(fontScale > 0)) {
            Log.d("HtmlTranslationRender", "Check null parameters" + "panelingUrl: " + panelingUrl + ", translationUrl: " + translationUrl + ", fontFolderUrl: " + fontFolderUrl + ", fontScale: " + fontScale
                    + ".");
        }
    }

    /**
     * Each callback gets onFlushed once and is then removed. The copy-on-write list iterates over
     * a snapshot, so removing inside the loop is allowed.
     */
    protected void flushCallbacks() {
        if (callbacks != null) {
            for (RenderCallback callback : callbacks) {
                callbacks.remove(callback);
                callback.onFlushed();
            }
        }
    }

    /**
     * Hands the bitmap to the callback of the task being displayed. Nothing happens once reset has
     * cleared currentTask.
     */
    protected void deliverBitmap(Bitmap bitmap) {
        if (currentTask != null) {
            currentTask.getCallback().onBitmapReady(bitmap);
        }
    }

    /**
     * Clears the queue, callbacks, current task and bitmap, but keeps the WebView, the loaded page
     * and the started and ready flags.
     */
    public void reset() {
        if (instance != null) {
            currentIndex = -1;
            currentConfig = bitmapConfig;
            if (spreadBitmap != null) {
                spreadBitmap.recycle();
                spreadBitmap = null;
            }
            if (callbacks != null) {
                callbacks.clear();
            }
            if (displayQueue != null) {
                displayQueue.clear();
            }
            displaying.set(false);
            currentTask = null;
        }
    }
}
