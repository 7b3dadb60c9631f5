/*
 * Shows an HTML page for one element of a reader page inside a ReaderWebView, with snapshotView
 * and a progress spinner stacked above it. Calls from the base class drive the flow:
 * setLayoutElementDescription fixes the source path, onStartShow and refreshRunnable configure the
 * view and its JavaScript bridges, and loadContent loads the URL. The page's readyToDisplay
 * action, or a false hasAFDP reply, then calls setContentLoaded, which reveals the live page. Each
 * drag goes either to the WebView or to the shared EventWellLayout, chosen from the description's
 * scroll regions or from replies to injected scripts. Bridge calls arrive off the UI thread and
 * post their work to handler3.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.HighscoreDialog;
import com.ralvavan.dp.reader.engine.BuildConfig;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.search.DocumentSearchIndexer;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.draw.DrawLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.TextResizableWebView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.BoxLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.BoxLayoutElement.ScrollRegion;
import com.ralvavan.dp.reader.model.layoutelements.lrs.LrsConfig;
import com.ralvavan.framework.utils.drawing.CanvasUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.server.NanoHTTPD;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * A LayoutElement subclass using WebView to display html content.
 */
@TargetApi(19)
public class WebViewLayoutElement extends LayoutElement<BoxLayoutElement> implements Animation.AnimationListener, HighscoreDialog.DialogCloseListener, ActionListLoadListener<AveActionDescription> {

    /**
     * Static, so all instances share it. startLocalServer creates it at most once, when it is
     * still null and a channel key exists, and nothing here resets it. Later elements therefore
     * reuse the server configured by the first one.
     */
    protected static QuizLocalServer localServer;
    /**
     * Both debug switches follow the same reader feature flag, so verbose load logging and
     * touch-routing logging are always on or off together.
     */
    public static final boolean DEBUG = ReaderConfig.featureFlagF;
    public static final boolean DEBUG_TOUCH = ReaderConfig.featureFlagF;
    protected ReaderWebView webView;
    protected ProgressBar progressBar;
    /**
     * Added after webView in initViews, so it draws above the page. It shows either the
     * description's local image file or snapshotBitmap, which is captured from this element.
     */
    protected com.c.a.a.a.a_2 snapshotView;
    /**
     * Only obtained in onStartShow when there is no local image and memory is not low. While it
     * stays null, showSnapshot never recaptures the page. onUnload hands it back.
     */
    protected Bitmap snapshotBitmap = null;
    protected WebViewEventWellListener webViewEventWellListener;
    /**
     * Set by hasAFDP after every page finishes loading. When true, and the description has no
     * regions and is not selectable, drags are routed by asking the page for its scroll
     * directions.
     */
    private boolean afdpCompliant = false;
    /**
     * Both are set by onScaleChanged, and initialScale stays -1 until the first scale report.
     * Their ratio is the content zoom used to map touches to page fractions: initial 2.0 and
     * current 3.0 give a content scale of 1.5.
     */
    protected float currentScale = 1, initialScale = -1;
    /**
     * Set when loadContent runs before the element has a measured size. onLayout retries the load
     * once width and height are both positive, then clears the flag.
     */
    protected boolean pendingLoad = false;
    /**
     * Recomputed in onStartShow. When true, snapshotView starts visible, refreshRunnable loads the
     * image file into it, and a page load error fades it back in.
     */
    protected boolean hasLocalSource = false;
    /**
     * Becomes true only through setContentLoaded(true). It stops loadContent from reloading,
     * enables touch handling, and lets hideSnapshot act. onStop clears it for descriptions that
     * are not hidden, so their next onStartHide loads the page again.
     */
    protected boolean contentLoaded = false;
    /**
     * Set true at the end of onLoad and false in onPause. setContentLoaded and setVisibility read
     * it to decide whether to reveal the page and notify it.
     */
    protected boolean isVisibleToUser = false;
    /**
     * Last visibility value sent to the page's afdp.setIsVisible. It lets notifyVisibilityChanged
     * skip calls that would not change anything.
     */
    private boolean visibleFlag = false;

    /**
     * Every ReaderWebView.invalidate overload sets this. showSnapshot redraws snapshotBitmap only
     * while it is true and then clears it, so an unchanged page is not captured twice.
     */
    protected boolean snapshotDirty = false;
    /**
     * Per-gesture routing result. It is cleared on ACTION_DOWN, filled once by
     * hitTestScrollDirection on the first qualifying move, or written from the JavaScript thread
     * by TouchHooks in the afdp branch.
     */
    protected ScrollRegion.ScrollDirection scrollDirection = null;
    /**
     * Cache of scroll data per element id, filled by getScrollZone. onTouchEvent clears it on
     * every ACTION_DOWN, so each gesture reads fresh scroll offsets from the page.
     */
    protected final Map<String, ScrollZone> scrollZones = new HashMap<String, ScrollZone>();
    protected final TouchHooks touchHooks = new TouchHooks();
    /**
     * getScrollZone locks it before asking the page for a zone and unlocks it in a finally block.
     */
    protected final DrawLayoutElement.BooleanLock scrollLock = new DrawLayoutElement.BooleanLock(false);
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, ValueCallback> pendingValueCallbacks = new HashMap<Integer, ValueCallback>();
    /**
     * Request counter. Each evaluateDictValue call takes the current value and increments it, so
     * the first request uses id 0, the next 1, and so on, and the ids never repeat within this
     * instance.
     */
    protected Integer callbackId = 0;
    /**
     * Fade-in from fully transparent to opaque over 375 ms with an accelerating curve. Fill-before
     * shows the starting alpha before the animation begins. The constructor makes this element its
     * listener.
     */
    protected AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1) {
        { // Initializer block
            setDuration(375);
            setInterpolator(new AccelerateInterpolator());
            setFillBefore(true);
            setFillEnabled(true);
        }
    };
    /**
     * Every deferred view change in this class is posted here, including initViews, the load and
     * refresh steps, the bridge replies and resumeRunnable.
     */
    protected Handler handler3;

    /**
     * initViews is posted rather than called, so webView, snapshotView and progressBar are still
     * null when the constructor returns. That is why most later steps check webView for null
     * first.
     */
    public WebViewLayoutElement(Context context) {
        super(context);

        fadeAnimation.setAnimationListener(this);
        webViewEventWellListener = new WebViewEventWellListener(this);
        handler3 = SafeHandler.getInstance().createHandler();
        handler3.post(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        });
    }

    // Detects the charset of a file, UTF-8 when it can't be guessed
    public static String readFileText(String filePath) {
        // Stays null when the file cannot be opened or read. The caller then gets null instead of
        // the UTF-8 fallback.
        String encoding = null;
        byte[] buf = new byte[4096];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            // Reads in 4096-byte chunks and stops at end of file or as soon as the detector is
            // sure. An empty file feeds no data, the detector reports nothing, and the method
            // returns "UTF-8".
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            encoding = detector.getDetectedCharset();

            if (encoding == null) {
                encoding = "UTF-8";
            }

            detector.reset();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return encoding;

    }

    /**
     * Adds webView, snapshotView and progressBar in that order, and later children draw above
     * earlier ones. The spinner therefore sits over the snapshot, which sits over the page. The
     * web view's size is the element's bounds, truncated to whole pixels.
     */
    public void initViews() {
        addView(webView = new ReaderWebView(getContext()) {
            { // Initializer block
                setLayoutParams(new FrameLayout.LayoutParams((int) bounds.size.width, (int) bounds.size.height));
                setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                setPadding(0, 0, 0, 0);
                setFocusable(true);
                setWebViewClient(new ReaderWebViewClient());
                // With the flag on, console messages and alerts are logged. Returning true from
                // onConsoleMessage marks each message as handled.
                if (ReaderConfig.featureFlagF)
                    setWebChromeClient(new ReaderChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            android.util.Log.d("LEWebView", "Console message from " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " : " + consoleMessage.message());
                            return true;
                        }

                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            android.util.Log.d("LEWebView", "Webview alert from " + url + " " + message);
                            return super.onJsAlert(view, url, message, result);
                        }
                    });
                else
                    setWebChromeClient(new ReaderChromeClient());
            }
        });

        addView(snapshotView = new com.c.a.a.a.a_2(getContext()) {
            { // Initializer block
                setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Reads hasLocalSource when this posted code runs, so the snapshot starts visible
                // only if onStartShow has already set the flag.
                setVisibility(hasLocalSource ? View.VISIBLE : View.GONE);
                setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });

        addView(progressBar = new ProgressBar(getContext()) {
            { // Initializer block
                setIndeterminate(true);
                setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // Stays visible until onPageFinished hides it. loadContent shows it again for
                // every new URL.
                setVisibility(VISIBLE);
            }
        });
    }

    @SuppressLint("NewApi")
    public void configureWebView() {
        if (webView != null) {
            webView.setEnabled(description.isVisible() && !isBlockGesture());
            webView.getSettings().setSupportZoom(description.isCanScale());
            webView.getSettings().setBuiltInZoomControls(description.isCanScale());
            webView.setBackgroundColor(description.isSelectable() ? Color.TRANSPARENT : description.getColor());
            webView.setHorizontalScrollBarEnabled(description.isClickable());
            webView.setVerticalScrollBarEnabled(description.isClickable());

            webView.addJavascriptInterface(new JsInterface(), "WebViewJsInterface");
            webView.addJavascriptInterface(new OptionsInterface(), "WebViewOptionsInterface");
            webView.addJavascriptInterface(touchHooks, "AFAndroidTouchHooks");

            // The storage bridge needs the whole chain from renderer through motion settings to an
            // issue id. Its preferences file is keyed by that id, so every page of the same issue
            // shares one store.
            final ReaderSettings readerSettings = description.getRenderer();
            final IssueData motionSettings = readerSettings != null ? readerSettings.getMotionSettings() : null;
            final String issueId = motionSettings != null ? motionSettings.getIssueId() : null;
            if (issueId != null)
                webView.addJavascriptInterface(new LocalStorageInterface(getContext(), issueId), "AFAndroidLocalStorage");
            else
                Log.d("LEWebView", this + ": Can't init storage because can't acces readerSettings.");
        }
    }

    @SuppressLint("NewApi")
    public void loadContent() {
        if (contentLoaded)
            return;
        if (getWidth() <= 0 || getHeight() <= 0) {
            pendingLoad = true;
            return;
        }
        if (description == null || webView == null || progressBar == null)
            return;

        contentLoaded = false;
        FileSource fileSource = description.getFileSource();
        String absoluteSource = fileSource.getAbsolutePath();
        if (!TextUtils.isEmpty(absoluteSource)) {
            if (fileSource.getType() == Constants.FileSourceType.File || fileSource.getType() == Constants.FileSourceType.Folder) {
                absoluteSource = "file://" + absoluteSource;
            }
            // Remote documents are shown through the Google Docs viewer
            if ((absoluteSource.endsWith(".pdf") || absoluteSource.endsWith(".doc") || absoluteSource.endsWith(".ppt")) && fileSource.getType() == Constants.FileSourceType.URL) {
                absoluteSource = "https://docs.google.com/viewer?embedded=true&url=" + absoluteSource;
            }
            if (DEBUG) Log.d("LEWebView", this + " loading " + absoluteSource);
            webView.loadUrl(absoluteSource);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setBounds(Constants.Rect bounds) {
        super.setBounds(bounds);

        if (webView != null && Looper.myLooper() == Looper.getMainLooper()) {
            webView.setLayoutParams(new FrameLayout.LayoutParams((int) this.bounds.size.width, (int) this.bounds.size.height));
        }
    }

    @Override
    public void setFactorScale(double factorScale) {
        if (contentLoaded) {
            handler3.removeCallbacks(resumeRunnable);
            showSnapshot(false);
            webView.onPause();
            handler3.postDelayed(resumeRunnable, 1000L);
        }
        super.setFactorScale(factorScale);
    }

    /**
     * Reapplies the current bounds size and makes the web view visible at alpha 0.01, so it can
     * lay out and draw while almost transparent. After 100 ms it fades the snapshot out and
     * resumes the WebView. hideSnapshot restores full alpha only if the content is still loaded.
     */
    private Runnable resumeRunnable = new Runnable() {

        @Override
        public void run() {
            if (webView != null) {
                webView.setLayoutParams(new FrameLayout.LayoutParams((int) bounds.size.width, (int) bounds.size.height));

                webView.requestLayout();
                webView.setVisibility(View.VISIBLE);
                webView.setAlpha(0.01f);
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSnapshot(true);
                        if (webView != null)
                            webView.onResume();
                    }
                }, 100);
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Deferred first load until the view has a measured size
        if (pendingLoad && (r - l) > 0 && (b - t) > 0) {
            loadContent();
            pendingLoad = false;
        }
    }

    @Override
    public void onStartShow() {
        hasLocalSource = description.hasImageDescription() && description.getImageDescription() != null
                && description.getImageDescription().getMainSource() != null && description.getImageDescription().getMainSource().getAbsolutePath() != null;
        if (!hasLocalSource && !DeviceUtils.hasLowMemory()) {
            snapshotBitmap = com.c.a.a.a.b_2.b().a(512, 512, Bitmap.Config.ARGB_8888);
        }
        handler3.post(refreshRunnable);
    }

    /**
     * Loads the local image into the snapshot and reconfigures the web view. Only hidden
     * descriptions load their page here; the others load in onStartHide.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasLocalSource && snapshotView != null)
                snapshotView.setImageFile(new File(description.getImageDescription().getMainSource().getAbsolutePath()));
            configureWebView();
            if (description.isHidden())
                loadContent();
        }
    };

    @Override
    public void onStartHide() {
        if (!description.isHidden()) {
            handler3.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null)
                        webView.onResume();
                    loadContent();
                }
            });
        }
        if (!TextUtils.isEmpty(DocumentSearchIndexer.getCurrentQuery())) {
            runFindAll(DocumentSearchIndexer.getCurrentQuery());
        }
    }

    @Override
    public void onLoad() {
        if (contentLoaded) {
            setLoadContentState(Status.LoadState.Loaded);
            setVisibleToUser(getVisibility() == VISIBLE);
            if (snapshotView.getVisibility() == VISIBLE) {
                hideSnapshot(!description.isHidden() || isVisibleToUser);
            }
        }
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        isVisibleToUser = false;
    }


    @Override
    public void onStop() {
        handler3.removeCallbacks(resumeRunnable);
        notifyVisibilityChanged(false);
        if (!description.isHidden()) {
            setContentLoaded(false);
        }
        Context context = getContext();
        if (context instanceof ReaderActivity)
            ((ReaderActivity) context).removeGeolocationRequests(this);
        setLoadContentState(Status.LoadState.None);
    }

    @Override
    public void onUnload() {
        handler3.removeCallbacks(refreshRunnable);
        removeAllViews();
        webView.destroy();
        snapshotView.setImageDrawable(null);
        if (snapshotBitmap != null)
            com.c.a.a.a.b_2.b().a(snapshotBitmap);
        webView = null;
    }

    @Override
    public void onBeforeLoad() {
        super.onBeforeLoad();
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onAfterLoad() {
        super.onAfterLoad();
        if (webView != null)
            webView.onResume();
    }

    /**
     * Acts only when the snapshot is hidden or still animating. It first makes both layers visible
     * at full alpha. A new capture is drawn only for pages without a local image that are loaded
     * and dirty and have a bitmap. At the end the web view becomes INVISIBLE, which keeps its
     * layout while the snapshot covers it.
     */
    void showSnapshot(boolean animate) {
        if (snapshotView.getVisibility() != View.VISIBLE || snapshotView.getAnimation() != null) {

            snapshotView.setAlpha(1);
            webView.setAlpha(1);
            snapshotView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            if (!hasLocalSource && contentLoaded && snapshotDirty && snapshotBitmap != null) {
                snapshotBitmap = drawToBitmap(snapshotBitmap);
                snapshotView.setImageBitmap(snapshotBitmap);
                // Under the debug flag, the captured image gets a translucent colour filter so it
                // can be told apart from the live page.
                if (ReaderConfig.featureFlagF)
                    snapshotView.getDrawable().setColorFilter(0x9900FFFF, PorterDuff.Mode.SRC_ATOP);
                snapshotDirty = false;
            } else if (hasLocalSource) {
            }
            if (animate) {
                snapshotView.clearAnimation();
                snapshotView.setAlpha(0);
                // Restarts from alpha 0 and fades in over 250 ms. The web view is hidden only when
                // the fade ends.
                snapshotView.animate().alpha(1).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        snapshotView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                snapshotView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Does nothing until the content is loaded, so the snapshot keeps covering a page that is
     * still loading. An animated hide fades the snapshot to 0 over 250 ms and then removes it,
     * while the web view stays visible underneath.
     */
    void hideSnapshot(boolean animate) {
        if (contentLoaded) {
            snapshotView.setAlpha(1);
            webView.setAlpha(1);
            snapshotView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            if (animate) {
                snapshotView.clearAnimation();
                snapshotView.animate().alpha(0).setDuration(250)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                snapshotView.setVisibility(View.GONE);
                            }
                        });
            } else {
                snapshotView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called with true by the readyToDisplay action and by a false hasAFDP reply, and with false
     * by onStop. Revealing the page needs a web view and either a description that is not hidden
     * or an element the user can see. Otherwise only the flag changes.
     */
    public void setContentLoaded(boolean loaded) {
        if (DEBUG) Log.d("LEWebView", this + " setContentLoaded  " + loaded);
        contentLoaded = loaded;
        if (contentLoaded && webView != null && (!description.isHidden() || isVisibleToUser)) {
            webView.setVisibility(View.VISIBLE);
            notifyVisibilityChanged(isVisibleToUser && getVisibility() == VISIBLE);
            setLoadContentState(Status.LoadState.Loaded);
            hideSnapshot(!description.isHidden() || isVisibleToUser);

        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return webViewEventWellListener;
    }

    @Override
    protected long getLoadTime() {
        return 1L * 1024L * 1024L;
    }

    /**
     * Turns a folder source into its index page when the folder has an index.html. Absolute
     * "/sd/p" with relative "p" become "/sd/p/index.html" and "p/index.html". Plain files, and
     * folders without index.html, stay unchanged.
     */
    private void resolveLocalIndex(FileSource source) {
        File folder = new File(source.getAbsolutePath());
        if (folder.isDirectory()) {
            String absolutePath = source.getAbsolutePath();
            String relativePath = source.getRelativePath();
            if (!absolutePath.endsWith("/"))
                absolutePath += "/";
            if (!relativePath.endsWith("/"))
                relativePath += "/";
            if (new File(absolutePath + "index.html").exists()) {
                String access = absolutePath + "index.html";
                relativePath += "index.html";
                source.setRelativePath(relativePath);
                source.setAbsolutePath(access);
            }
        }
    }

    /**
     * The xml is placed inside a double-quoted JavaScript string without escaping, so it must not
     * contain double quotes. executeGenericAction turns them into single quotes before calling
     * this.
     */
    public void launchAveGenActionInJavascript(final String xml) {
        if (ReaderConfig.featureFlagF)
            Log.d("LEWebView", this + " launchAveGenActionInJavascript: " + xml);
        handler3.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null)
                    ViewUtils.evaluateJs(webView, "afdp.callInAction(\"" + xml + "\");");
            }
        });
    }

    /**
     * Called from the bridge thread. The posted runnable builds a WebViewActionsTask from the xml,
     * targets this element and executes it.
     */
    public void executeAveActionFromJavascript(final String xml) {
        if (ReaderConfig.featureFlagF)
            Log.d("LEWebView", this + " executeAveActionFromJavascript: " + xml);
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                WebViewActionsTask task = new WebViewActionsTask(xml);
                task.setTarget(WebViewLayoutElement.this);
                task.execute();
            }
        };
        handler3.post(runner);
    }

    /**
     * Dispatches on the action's type name. "saveScore" reads the page's score, "webAction" runs
     * the description's actions for the content id, and "readyToDisplay" marks the page loaded.
     * Any other type is sent back to the page. For saveScore, a score of "120" opens the dialog,
     * "0" sends didSaveScore at once, and "abc" is only logged.
     */
    public void executeGenericAction(final AveGenAction action) {
        if (ReaderConfig.featureFlagF)
            Log.d("LEWebView", this + " executing generic action " + action);
        if (action.getTypeName().equals("saveScore")) {
            evaluateDictValue("score", false, new ValueCallback() {
                @Override
                public void onValueRetreived(String value) {
                    try {
                        // With stringify false the raw value arrives as a string. Anything
                        // Long.valueOf rejects, such as "12.5", lands in the catch below.
                        long longValue = Long.valueOf(value);
                        if (longValue > 0L) {
                            HighscoreDialog dialog = new HighscoreDialog(getContext(), action.getContentId(), WebViewLayoutElement.this, longValue);
                            dialog.show();
                        } else {
                            // score is zero, don't bother displaying the dialog.
                            onClosed();
                        }
                    } catch (NumberFormatException nfe) {
                        Log.e("SaveScore", "Incompatible score value, expected a long, got " + value);
                        nfe.printStackTrace();
                    }
                }
            });

        } else if (action.getTypeName().equals("webAction") && action.getContentId() != null) {
            List<AveActionDescription> actions = description.getActions(action.getContentId());
            if (actions != null && !actions.isEmpty()) {
                for (AveActionDescription actionDescription : actions) {
                    if (actionDescription != null && actionDescription instanceof AveActionDescription) {
                        performAction(actionDescription);
                    }
                }
            }
        } else if (action.getTypeName().equals("readyToDisplay")) {
            if (DEBUG) Log.d("LEWebView", this + " received  readyToDisplay");
            setContentLoaded(true);
        } else {
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    // Double quotes become single quotes and tabs are removed, so the xml can sit
                    // inside the double-quoted literal that launchAveGenActionInJavascript builds.
                    String xml = action.getXml().replace("\"", "'").replace("", "").replace("\t", "");

                    launchAveGenActionInJavascript(xml);
                }
            };
            handler3.post(runner);
        }
    }

    @Override
    public void onViewAction(View view, AveGenAction action) {
        executeGenericAction(action);
    }

    @Override
    public void onActionsLoaded(AveGenAction action, List<AveActionDescription> actions) {
    }

    // The value comes back through WebViewJsInterface.passDictValue
    @SuppressLint("UseSparseArrays")
    public void evaluateDictValue(String path, boolean stringify, ValueCallback callback) {
        // The id is taken before the script is built. With path "score", stringify false and id 3,
        // the script is WebViewJsInterface.passDictValue(3, afdp.afDict['score']); with stringify
        // true, the lookup is wrapped in JSON.stringify(...).
        int callbackIndex;
        final int _copy;
        synchronized (callbackId) {
            callbackIndex = callbackId++;
            _copy = callbackIndex;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WebViewJsInterface.passDictValue(");
        stringBuilder.append(callbackIndex);
        stringBuilder.append(", ");
        if (stringify)
            stringBuilder.append("JSON.stringify(");
        stringBuilder.append("afdp.afDict['");
        // The path is inserted between single quotes unchanged, so it must not contain a single
        // quote.
        stringBuilder.append(path);
        stringBuilder.append("']");
        stringBuilder.append(")");
        if (stringify)
            stringBuilder.append(")");
        stringBuilder.append(";");
        // The callback is stored before the script runs, so the reply can always find its entry.
        synchronized (pendingValueCallbacks) {
            pendingValueCallbacks.put(_copy, callback);
        }
        ViewUtils.evaluateJs(webView, stringBuilder.toString());
    }

    @Override
    public void onClosed() {
        launchAveGenActionInJavascript("<action targetId='self' name='didSaveScore' />");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        webView.clearAnimation();
    }

    /**
     * Hook for subclasses. onPageFinished calls it before the scroll scripts are injected and
     * before the spinner is hidden.
     */
    protected void onPageLoaded(WebView webView, String url) {

    }

    @Override
    protected int getDebugTextOffset() {
        return super.getDebugTextOffset() + debugTextSize * 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (BuildConfig.includeDebugFeature) {
            int textOffset = super.getDebugTextOffset();
            debugPaint.setColor(getDebugTextColor());
            CanvasUtils.drawOutlinedText(canvas, "canScroll: " + description.isClickable() + ", canScale: " + description.isCanScale(), 0.0F, textOffset, debugPaint);
            CanvasUtils.drawOutlinedText(canvas, "Zones: " + description.getItems().size(), 0.0F, textOffset + debugTextSize, debugPaint);
        }
    }

    // Field names match the keys of the JSON sent by afdp_android_get_scroll
    public static class ScrollZone {
        public String id;
        /**
         * All values come from the page in CSS pixels. For each axis, scroll size minus client
         * size is the room left to scroll. Gson fills these fields from the single-quoted JSON
         * text, which its lenient parsing accepts.
         */
        public int scrollLeft, scrollTop, clientWidth, clientHeight, scrollWidth, scrollHeight;
    }

    /**
     * passDictValue calls this on handler3 with the page's value as a string.
     */
    public interface ValueCallback {
        @JavascriptInterface
        public void onValueRetreived(String value);
    }

    /**
     * Web view that applies the reader's settings, routes touches between the page and the event
     * well, and marks the snapshot dirty on every invalidate.
     */
    public class ReaderWebView extends WebView {
        /**
         * touchAnchor holds view coordinates at ACTION_DOWN and is the origin of every drag delta.
         * rawTouchAnchor holds the same point in screen coordinates for replaying the down event
         * to the event well. lastTouch is the last accepted move.
         */
        protected PointF touchAnchor = new PointF();
        protected PointF lastTouch = new PointF();
        protected PointF rawTouchAnchor = new PointF();
        protected Paint debugPaint = new Paint();

        /**
         * Enables JavaScript, file and content access, DOM storage, databases and geolocation. It
         * uses a wide viewport with overview mode and an initial scale of 100 percent. Remote
         * debugging of web contents is turned on only under the flag, on KitKat and later.
         */
        public ReaderWebView(Context context) {
            super(context);

            if (ReaderConfig.featureFlagF) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            getSettings().setJavaScriptEnabled(true);
            getSettings().setAllowFileAccess(true);
            getSettings().setSaveFormData(true);
            getSettings().setAllowContentAccess(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= 16) {
                getSettings().setAllowFileAccessFromFileURLs(true);
                getSettings().setAllowUniversalAccessFromFileURLs(true);
            }
            getSettings().setDisplayZoomControls(false);


            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
            setInitialScale(100);

            getSettings().setSupportZoom(true);
            getSettings().setAppCacheEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setGeolocationEnabled(true);
            getSettings().setDatabaseEnabled(true);
        }

        @Nullable
        ScrollRegion findAreaByHref(String id) {
            for (ScrollRegion area : description.getItems()) {
                if (area.elementId.equals(id))
                    return area;
            }
            return null;
        }

        /**
         * Returns NONE until the page is loaded. A touch becomes a page fraction: with width 1000,
         * content scale 2, scrollX 500 and x 300, webX is 800 / 2000 = 0.4. Nested regions are
         * tested before top-level ones, and every bound is exclusive, so a touch exactly on an
         * edge misses.
         */
        ScrollRegion.ScrollDirection hitTestScrollDirection(float x, float y) {
            if (!contentLoaded)
                return ScrollRegion.ScrollDirection.NONE;

            float contentScale = currentScale / initialScale;
            // Touch in "webview" space
            float webX = (getScrollX() + x) / (webView.getWidth() * contentScale);
            float webY = (getScrollY() + y) / (webView.getHeight() * contentScale);

            // Local scrollable sub-zones
            for (ScrollRegion area : description.getItems()) {
                if (!TextUtils.isEmpty(area.parentId)) {
                    ScrollRegion parent = findAreaByHref(area.parentId);
                    if (parent != null && webX > parent.left && webX < parent.right && webY > parent.top && webY < parent.bottom) {
                        ScrollZone zone = getScrollZone(area.parentId);
                        // If the first request yields no zone, or one with another id, the page is
                        // asked once more. If that also fails, this region is skipped.
                        if (zone == null || !area.parentId.equals(zone.id)) {
                            zone = getScrollZone(area.parentId);
                            if (zone == null || !area.parentId.equals(zone.id))
                                continue;
                        }
                        // Converts the parent's top-left fraction to view pixels. Only one axis is
                        // then shifted by the zone's scroll offset: horizontal when the zone can
                        // scroll sideways, otherwise vertical. For example, scrollLeft 200 at
                        // currentScale 1.5 and scale 1 moves the origin 300 px to the left.
                        float parentLeft = parent.left * getWidth() * contentScale * getScaleY();
                        float parentTop = parent.top * getHeight() * contentScale * getScaleY();
                        if (zone.scrollWidth - zone.clientWidth > 0)
                            parentLeft -= (zone.scrollLeft / (float) (zone.scrollWidth - zone.clientWidth)) * (zone.scrollWidth - zone.clientWidth) * currentScale * getScaleX();
                        else if (zone.scrollHeight - zone.clientHeight > 0) {
                            parentTop -= (zone.scrollTop / (float) (zone.scrollHeight - zone.clientHeight)) * (zone.scrollHeight - zone.clientHeight) * currentScale * getScaleY();
                        }
                        // localX and localY are fractions of the zone's full scrollable size, so
                        // they can be compared with the nested region's fractional bounds.
                        float localX = (getScrollX() + x - parentLeft) / (zone.scrollWidth * currentScale * getScaleX());
                        float localY = (getScrollY() + y - parentTop) / (zone.scrollHeight * currentScale * getScaleY());
                        if (localX > area.left && localX < area.right && localY > area.top && localY < area.bottom) {
                            return area.scrollDirection;
                        }
                    }
                }
            }

            // Global scrollable zones
            for (ScrollRegion area : description.getItems()) {
                if (TextUtils.isEmpty(area.parentId) && webX > area.left && webX < area.right && webY > area.top && webY < area.bottom) {
                    return area.scrollDirection;
                }
            }

            return ScrollRegion.ScrollDirection.NONE;
        }

        /**
         * Ends the event well's current gesture, then replays a down event at the original screen
         * point, so the well starts a new gesture where the finger first landed. The WebView does
         * not get the current event, and the synthetic event is recycled once delivered.
         */
        void forwardTouchToEventWell(MotionEvent event) {
            EventWellLayout.getInstance(getContext()).endGesture();
            MotionEvent touchDown = MotionEvent.obtain(event.getDownTime(), event.getDownTime(), MotionEvent.ACTION_DOWN, rawTouchAnchor.x, rawTouchAnchor.y, event.getMetaState());
            EventWellLayout.getInstance(getContext()).onTouchEvent(touchDown);
            touchDown.recycle();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean ret = false;
            if (description.isVisible() && contentLoaded && getVisibility() == View.VISIBLE) {

                // A new gesture resets the anchors, the cached direction and the zone cache.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchAnchor.set(event.getX(), event.getY());
                    rawTouchAnchor.set(event.getRawX(), event.getRawY());
                    lastTouch.set(touchAnchor);
                    scrollDirection = null;
                    scrollZones.clear();
                }

                final float SCROLL_THRESHOLD = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                float deltaX = event.getX() - touchAnchor.x;
                float deltaY = event.getY() - touchAnchor.y;

                boolean tap = Math.max(Math.abs(deltaX), Math.abs(deltaY)) < SCROLL_THRESHOLD;

                if (description != null) {
                    // Special case 1 : another LE is on top of us, or the webview event well isn't registered
                    if (EventWellLayout.getInstance(getContext()).containsEventWell(getEventWellListener())
                            && EventWellLayout.getInstance(getContext()).findWellAt(event.getRawX(), event.getRawY()) != getEventWellListener()
                            && event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                        if (DEBUG_TOUCH)
                            Log.d("WVTouch", "Ignoring event special case 1 (another LE ontop, or webvieweventwell not registered)");
                        return ret;
                    }

                    /// Special case 1.1 : This webview isn't scrollable but scalable, just let it go
                    if (!description.isClickable() && description.isCanScale() && event.getPointerCount() == 1 && !tap) {
                        ret = super.onTouchEvent(event);
                        return ret;
                    }

                    // Special case 1.2 : If a multitouch is detected and webview is set to non-zoomable, ask interception right away
                    if (!description.isCanScale() && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1 && !tap) {
                        if (DEBUG_TOUCH)
                            Log.d("WVTouch", "Ignoring and asking intercept because webview shouldn't handle scales");
                        forwardTouchToEventWell(event);
                        return ret;
                    }

                    /// Special case 1.3 : This webview isn't scrollable, force asking interception
                    if (!description.isClickable() && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !tap) {
                        if (DEBUG_TOUCH)
                            Log.d("WVTouch", "Ignoring and asking intercept because webview shouldn't handle scrolls");
                        forwardTouchToEventWell(event);
                        return ret;
                    }

                    // A single-finger drag past the slop is routed by the first rule that applies:
                    // the description's regions, then selectable scrolling, then the page's own
                    // direction reports.
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !tap) {

                        if (description.getItems().size() > 0) {
                            // Web resource provided hitboxes (Scroll zones)
                            ScrollRegion.ScrollDirection scrollDirection = WebViewLayoutElement.this.scrollDirection != null ? WebViewLayoutElement.this.scrollDirection : (WebViewLayoutElement.this.scrollDirection = hitTestScrollDirection(event.getX(), event.getY()));
                            if (ScrollRegion.ScrollDirection.NONE.equals(scrollDirection)) {
                                forwardTouchToEventWell(event);
                                return ret;
                            }
                            // VERTICAL regions give the drag away when its sideways part exceeds
                            // its vertical part by more than the slop. With deltas (40, 10) and
                            // slop 16, 30 is over 16, so the drag is forwarded. HORIZONTAL regions
                            // use the opposite test.
                            if (ScrollRegion.ScrollDirection.VERTICAL.equals(scrollDirection)) {
                                if (Math.abs(deltaX) - Math.abs(deltaY) > SCROLL_THRESHOLD) {
                                    forwardTouchToEventWell(event);
                                    return ret;
                                }
                            } else if (ScrollRegion.ScrollDirection.HORIZONTAL.equals(scrollDirection) && Math.abs(deltaY) - Math.abs(deltaX) > SCROLL_THRESHOLD) {
                                forwardTouchToEventWell(event);
                                return ret;
                            }
                            lastTouch.set(event.getX(), event.getY());
                        } else if (description.isSelectable()) {
                            // Selectable definition used to mean scrollable
                            if ((Math.abs(deltaX) > Math.abs(deltaY) && !canScrollHorizontally((int) (lastTouch.x - event.getX()))) || (Math.abs(deltaY) > Math.abs(deltaX) && !canScrollVertically((int) (lastTouch.y - event.getY())))) {
                                if (DEBUG_TOUCH)
                                    Log.d("WVTouch", "Ignoring and asking intercept because the contents can't scroll anymore");
                                forwardTouchToEventWell(event);
                                return ret;
                            }
                        } else if (afdpCompliant) {
                            // The AFDP library tells which directions can still scroll
                            if (scrollDirection == null) {
                                float scale = (float) getHeight() / getContentHeight();
                                queryScrollDirection(event.getX() / scale, event.getY() / scale);
                                if (DEBUG_TOUCH)
                                    Log.d("WVTouch", "getSublayotuScrollDirection for " + event.getX() / scale + ", " + event.getY() / scale + " returned " + scrollDirection + " (scale at " + scale + ")");
                                return ret;
                            }
                            // Each of the four checks forwards the drag when its dominant axis and
                            // sign point in a direction the page reports as closed. A negative
                            // deltaX is a finger moving left.
                            if (Math.abs(deltaX) > Math.abs(deltaY) && deltaX < 0 && Math.abs(deltaX) > SCROLL_THRESHOLD && !scrollDirection.allowLeft) {
                                if (DEBUG_TOUCH)
                                    Log.d("WVTouch", "Ignoring and asking intercept because can't scroll left, but got x:" + deltaX + ", y: " + deltaY);
                                forwardTouchToEventWell(event);
                                return ret;
                            }
                            if (Math.abs(deltaX) > Math.abs(deltaY) && deltaX > 0 && Math.abs(deltaX) > SCROLL_THRESHOLD && !scrollDirection.allowRight) {
                                if (DEBUG_TOUCH)
                                    Log.d("WVTouch", "Ignoring and asking intercept because can't scroll right, but got x:" + deltaX + ", y: " + deltaY);
                                forwardTouchToEventWell(event);
                                return ret;
                            }
                            if (Math.abs(deltaX) < Math.abs(deltaY) && deltaY < 0 && Math.abs(deltaY) > SCROLL_THRESHOLD && !scrollDirection.allowTop) {
                                if (DEBUG_TOUCH)
                                    Log.d("WVTouch", "Ignoring and asking intercept because can't scroll top, but got x:" + deltaX + ", y: " + deltaY);
                                forwardTouchToEventWell(event);
                                return ret;
                            }
                            if (Math.abs(deltaX) < Math.abs(deltaY) && deltaY > 0 && Math.abs(deltaY) > SCROLL_THRESHOLD && !scrollDirection.allowBottom) {
                                if (DEBUG_TOUCH)
                                    Log.d("WVTouch", "Ignoring and asking intercept because can't scroll bottom, but got x:" + deltaX + ", y: " + deltaY);
                                forwardTouchToEventWell(event);
                                return ret;
                            }

                            if (ScrollRegion.ScrollDirection.NONE.equals(scrollDirection)) {
                                if (DEBUG_TOUCH)
                                    Log.d("WVTouch", "Ignoring and asking intercept because scrolldir=NONE");
                                forwardTouchToEventWell(event);
                                return ret;
                            }
                            scrollDirection = null; // We need to refresh
                            lastTouch.set(event.getX(), event.getY());
                        }
                    }
                }
                // Let's forward it to the webview
                ret = super.onTouchEvent(event);
            }
            return ret;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (ReaderConfig.featureFlagF && description.getItems().size() > 0) {
                for (ScrollRegion area : description.getItems()) {

                    float currentContentScale = currentScale / initialScale;
                    float left, right, top, bottom;
                    if (TextUtils.isEmpty(area.parentId)) {
                        // Global sizes
                        left = area.left * getWidth() * currentContentScale * getScaleX();
                        right = area.right * getWidth() * currentContentScale * getScaleX();
                        top = area.top * getHeight() * currentContentScale * getScaleY();
                        bottom = area.bottom * getHeight() * currentContentScale * getScaleY();
                    } else {
                        if (!contentLoaded)
                            return;
                        // Local sizes
                        ScrollRegion parent = findAreaByHref(area.parentId);
                        ScrollZone zone = getScrollZone(area.parentId);
                        if(zone == null || !area.parentId.equals(zone.id)) {
                            zone = getScrollZone(area.parentId);
                            if(zone == null || !area.parentId.equals(zone.id))
                                continue;
                        }
                        float parentLeft = parent.left * getWidth() * currentContentScale * getScaleY();
                        float parentTop = parent.top * getHeight() * currentContentScale * getScaleY();
                        if (zone.scrollWidth - zone.clientWidth > 0)
                            parentLeft -= (zone.scrollLeft / (float) (zone.scrollWidth - zone.clientWidth)) * (zone.scrollWidth - zone.clientWidth) * currentScale * getScaleX();
                        else if (zone.scrollHeight - zone.clientHeight > 0)
                            parentTop -= (zone.scrollTop / (float) (zone.scrollHeight - zone.clientHeight)) * (zone.scrollHeight - zone.clientHeight) * currentScale * getScaleY();
                        left = parentLeft + area.left * zone.scrollWidth * currentScale * getScaleX();
                        right = area.right * zone.scrollWidth * currentScale * getScaleX() + parentLeft;
                        top = area.top * zone.scrollHeight * currentScale * getScaleY() + parentTop;
                        bottom = zone.scrollHeight * area.bottom * currentScale * getScaleY() + parentTop;
                    }
                    CanvasUtils.drawDebugRect(canvas, (int) left, (int) top, (int) right, (int) bottom, debugPaint);
                    debugPaint.setColor(Color.WHITE);
                    CanvasUtils.drawOutlinedText(canvas, "ID: " + area.elementId +", P:" + area.parentId + ", D:" + area.scrollDirection.toString(), (int) left, (int) (15.0F + top), debugPaint);
                }
            }
        }

        /**
         * Each invalidate overload marks the snapshot dirty, so the next showSnapshot captures the
         * page again.
         */
        @Override
        public void invalidate() {
            super.invalidate();
            snapshotDirty = true;
        }

        @Override
        public void invalidate(@NonNull Rect dirty) {
            super.invalidate(dirty);
            snapshotDirty = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            super.invalidate(l, t, r, b);
            snapshotDirty = true;
        }

        @SuppressWarnings("deprecation")
        public void findAllText(String query) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                findAll(query);
            else
                findAllAsync(query);

        }
    }

    // Receives the results of the injected JavaScript
    protected class TouchHooks {
        /**
         * scrollDirectionText holds the last string the page passed to cb_string.
         * queryScrollDirection and getScrollZone both read it after sending their request.
         */
        public String scrollDirectionText;
        public boolean hasHorizontalScroll;

        @JavascriptInterface
        public void cb_bool(String value) {
            // hasHorizontalScroll becomes true only for the text "true", ignoring case.
            // parseScrollDirection then recomputes scrollDirection from the stored
            // scrollDirectionText.
            this.hasHorizontalScroll = Boolean.valueOf(value);
            scrollDirection = WebViewLayoutElement.this.parseScrollDirection(value);
        }

        @JavascriptInterface
        public void cb_string(String value) {
            this.scrollDirectionText = value;
            // The text is stored first, because parseScrollDirection reads the stored field when
            // it refreshes scrollDirection.
            scrollDirection = WebViewLayoutElement.this.parseScrollDirection(value);
        }

        @JavascriptInterface
        public void log(String logText) {
            Log.d("LEWebView", "TouchHook log: " + logText);
        }
    }

    public class ReaderWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String sourceUrl) {
            if (sourceUrl.startsWith("http") || sourceUrl.startsWith("https")) {
                view.loadUrl(sourceUrl);
            } else {
                AveGenAction webAction = new AveGenAction(sourceUrl);
                executeGenericAction(webAction);
            }
            return true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);

            if (initialScale == -1)
                initialScale = newScale;
            currentScale = newScale;
            if (WebViewLayoutElement.this.webView != null) {
                WebViewLayoutElement.this.webView.invalidate();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (DEBUG) Log.d("LEWebView", WebViewLayoutElement.this + " finished loading, checking for AFDPlib.");
            WebViewLayoutElement.this.onPageLoaded(view, url);
            if (webView != null) {
                injectScrollScripts();
                progressBar.setVisibility(View.GONE);
                ViewUtils.evaluateJs(webView, "" +
                        "if(window.hasOwnProperty('afdp') && typeof afdp.AFDPProtocolCompliant === 'function' && (window.top.afdpIframeDirection.left == true || window.top.afdpIframeDirection.right == true" +
                        " || window.top.afdpIframeDirection.top == true || window.top.afdpIframeDirection.bottom== true)" +
                        " &&(" +
                        "(afdp.AFDPProtocolCompliant() == 1 && typeof afdp.getSubLayoutScrollDirection === 'function')" +
                        "|| afdp.AFDPProtocolCompliant() > 1)) WebViewJsInterface.hasAFDP(true); else WebViewJsInterface.hasAFDP(false);");
                // Query the scroll zone of the first nested region
                for (ScrollRegion region : description.getItems()) {
                    if (!TextUtils.isEmpty(region.parentId)) {
                        getScrollZone(region.parentId);
                        break;
                    }
                }
            }
        }

        // Appends the bundled mzDoc.js asset to local mzDoc.js files
        private WebResourceResponse interceptMzDoc(String url) {
            WebResourceResponse response = null;
            if (url.startsWith("file://") && url.contains("mzDoc.js")) {
                try {
                    int end = url.indexOf('#');
                    if (end <= 0)
                        end = url.length();
                    URI localUri = new URI(url.substring(0, end));
                    String charset = readFileText(localUri.getPath());
                    InputStream fileInput = new FileInputStream(localUri.getPath());
                    InputStream patch = getContext().getAssets().open("motioncomposer/mzDoc.js");
                    // The detected charset is used both to encode the asset text and to label the
                    // response, so the combined stream uses a single charset. Any URI or I/O
                    // failure returns null and normal loading goes ahead.
                    SequenceInputStream sequenceInputStream = new SequenceInputStream(fileInput, IOUtils.toInputStream(IOUtils.toString(patch), charset));
                    return new WebResourceResponse("text/javascript", charset, sequenceInputStream);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            if (ReaderConfig.featureFlagF)
                Log.d("LEWebView", "SSL Error: " +  error.toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = interceptMzDoc(url);
            if (response == null)
                return super.shouldInterceptRequest(view, url);
            else
                return response;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (ReaderConfig.featureFlagF)
                Log.d("LEWebView", "onReceivedError " + description);
            if (hasLocalSource)
                showSnapshot(true);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (ReaderConfig.featureFlagF)
                Log.d("LEWebView", "onReceivedError for request \"" + request.toString() + "\" raised error: " + error.toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (ReaderConfig.featureFlagF)
                Log.d("LEWebView", "onReceivedHttpError for request \"" + request.toString() + "\" raised error: " + errorResponse.toString());
        }
    }

    public class ReaderChromeClient extends WebChromeClient {

        // Geolocation goes through the activity's runtime permission handling
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            Context context = getContext();
            if (context instanceof ReaderActivity) {
                ReaderActivity activity = (ReaderActivity) context;
                // An existing grant is passed to the page's origin without being retained. The
                // rationale check below runs either way. When no rationale is due, the request is
                // stored with the activity and its id becomes the permission request code. Outside
                // a ReaderActivity the callback is never invoked.
                switch (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    case PackageManager.PERMISSION_GRANTED:
                        callback.invoke(origin, true, false);
                        break;
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    int id = activity.addGeolocationRequest(WebViewLayoutElement.this, origin, callback);
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            id);
                }
            }
        }
    }

    /**
     * Called from the bridge thread. Each method posts its view change to handler3.
     */
    protected class OptionsInterface {

        OptionsInterface() {
        }

        @JavascriptInterface
        public void setScaleFeatureEnabled(boolean enabled) {
            // The posted work makes the web view fill its parent and requests a new layout.
            Runnable setScaleFeatureEnabledRunner = new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        webView.requestLayout();
                    }
                }
            };

            handler3.post(setScaleFeatureEnabledRunner);
        }

        @JavascriptInterface
        public void setScrollBarEnabled(final boolean enabled) {
            Runnable setScrollBarEnabledRunner = new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setVerticalScrollBarEnabled(enabled);
                        webView.setHorizontalScrollBarEnabled(enabled);
                    }
                }
            };

            handler3.post(setScrollBarEnabledRunner);
        }
    }

    /**
     * Entry points the page calls as WebViewJsInterface. Each one hands its work to handler3, or
     * to methods that post to it.
     */
    public class JsInterface {

        JsInterface() {
        }

        @JavascriptInterface
        public void JsActionToAndroid(final String message)
        {
            executeAveActionFromJavascript(message);
        }

        @JavascriptInterface
        public void passDictValue(final String index, final String value) {
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    Integer key = Integer.valueOf(index);
                    ValueCallback callback;
                    synchronized (pendingValueCallbacks) {
                        callback = pendingValueCallbacks.get(key);
                    }
                    if (callback != null)
                        callback.onValueRetreived(value);
                    synchronized (pendingValueCallbacks) {
                        pendingValueCallbacks.remove(key);
                    }
                }
            };
            handler3.post(runner);
        }

        @JavascriptInterface
        public void hasAFDP(final boolean value) {
            if (DEBUG) Log.d("LEWebView", WebViewLayoutElement.this + " hasAFDP = " + value);
            if (!value)
                // Content without AFDP support is treated as loaded right away
                handler3.post(new Runnable() {
                    @Override
                    public void run() {
                        setContentLoaded(true);
                    }
                });
            afdpCompliant = value;
        }
    }

    /**
     * Sends the request and yields, then parses whatever scrollDirectionText holds at that moment,
     * which may still be the previous reply. Keywords map to fixed directions, JSON text gives the
     * four flags, and anything else, including a parse error, gives NONE. onTouchEvent relies on
     * cb_string setting scrollDirection rather than on this return value.
     */
    ScrollRegion.ScrollDirection queryScrollDirection(float x, float y) {
        long t = SystemClock.elapsedRealtime();

        ViewUtils.evaluateJs(webView, "AFAndroidTouchHooks.cb_string(afdp.getSubLayoutScrollDirection(" + x + "," + y + "));");

        Thread.yield();
        try {
            if (DEBUG_TOUCH)
                Log.d("WVTouch", "canScroll2 got JS response: " + touchHooks.scrollDirectionText + " (remember it's reversed) in " + (SystemClock.elapsedRealtime() - t) + "ms");
            if ("VERTICAL".equals(this.touchHooks.scrollDirectionText))
                return ScrollRegion.ScrollDirection.VERTICAL;
            else if ("HORIZONTAL".equals(this.touchHooks.scrollDirectionText))
                return ScrollRegion.ScrollDirection.HORIZONTAL;
            else if ("BOTH".equals(this.touchHooks.scrollDirectionText))
                return ScrollRegion.ScrollDirection.BOTH;
            else if (this.touchHooks.scrollDirectionText != null && this.touchHooks.scrollDirectionText.startsWith("{")) {
                JSONObject object = new JSONObject(this.touchHooks.scrollDirectionText);
                return new ScrollRegion.ScrollDirection(object.getBoolean("right"), object.getBoolean("bottom"), object.getBoolean("left"), object.getBoolean("top"));
            } else
                return ScrollRegion.ScrollDirection.NONE;
        } catch (Exception e) {
            e.printStackTrace();
            return ScrollRegion.ScrollDirection.NONE;
        }

    }

    /**
     * Applies the same mapping to touchHooks.scrollDirectionText, which cb_string sets to the new
     * value just before calling this.
     */
    private ScrollRegion.ScrollDirection parseScrollDirection(String previousRaw) {
        try {
            if ("VERTICAL".equals(this.touchHooks.scrollDirectionText))
                return ScrollRegion.ScrollDirection.VERTICAL;
            else if ("HORIZONTAL".equals(this.touchHooks.scrollDirectionText))
                return ScrollRegion.ScrollDirection.HORIZONTAL;
            else if ("BOTH".equals(this.touchHooks.scrollDirectionText))
                return ScrollRegion.ScrollDirection.BOTH;
            else if (this.touchHooks.scrollDirectionText != null && this.touchHooks.scrollDirectionText.startsWith("{")) {
                JSONObject object = new JSONObject(this.touchHooks.scrollDirectionText);
                return new ScrollRegion.ScrollDirection(object.getBoolean("right"), object.getBoolean("bottom"), object.getBoolean("left"), object.getBoolean("top"));
            } else
                return ScrollRegion.ScrollDirection.NONE;
        } catch (Exception e) {
            e.printStackTrace();
            return ScrollRegion.ScrollDirection.NONE;
        }
    }

    /**
     * A cached zone is returned without touching the page. On a miss it locks, asks the page,
     * yields, calls tryLock with 8 ms, then parses the shared reply text with Gson and caches the
     * zone under the id it reports. A null result or a failure is not cached, so the next call
     * asks again.
     */
    ScrollZone getScrollZone(String id) {
        ScrollZone zone = scrollZones.get(id);
        if (zone == null) {
            scrollLock.lock();
            ViewUtils.evaluateJs(webView, "afdp_android_get_scroll(\"" + id + "\");");
            Thread.yield();
            try {
                scrollLock.tryLock(8, TimeUnit.MILLISECONDS);
                zone = new Gson().fromJson(touchHooks.scrollDirectionText, ScrollZone.class);
                if (zone != null)
                    scrollZones.put(zone.id, zone);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                scrollLock.unlock();
            }
        }
        return zone;
    }

    /**
     * Always sends the value to the page, unlike notifyVisibilityChanged, and records it.
     */
    void setVisibleToUser(boolean value) {
        this.visibleFlag = value;
        ViewUtils.evaluateJs(webView, "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') afdp.setIsVisible(" + value + ");");
    }

    /**
     * Sends only changes. With visibleFlag false, calling with false does nothing, and calling
     * with true sends afdp.setIsVisible(true).
     */
    void notifyVisibilityChanged(boolean value) {
        if (value != visibleFlag) {
            visibleFlag = value;
            ViewUtils.evaluateJs(webView, "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') afdp.setIsVisible(" + value + ");");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (isVisibleToUser && afdpCompliant==true)
            notifyVisibilityChanged(visibility == View.VISIBLE);
    }

    /**
     * Defines three global functions in the page, so it runs again after every page load.
     * afdp_android_scroll_test reports a boolean through cb_bool. afdp_android_get_scroll uses the
     * page's getSublayoutScroll when it exists and falls back to afdp_android_get_scroll_old
     * otherwise. The fallback walks down first children until one has more than 16 px of scroll
     * room and subtracts its sublayout-container translate() offset. It reports JSON text through
     * cb_string, or null when nothing is found.
     */
    private void injectScrollScripts() {
        ViewUtils.evaluateJs(webView, "" +
                "function afdp_android_scroll_test(touch_x, touch_y, dir_x, dir_y) {   var el = document.elementFromPoint(touch_x, touch_y);   var result;   while(el && !(el instanceof Document)) {       result = false;       var scrollX = el.scrollLeft;       var scrollY = el.scrollTop;       var maxScrollX = (el.scrollWidth - el.clientWidth);       var maxScrollY = (el.scrollHeight - el.clientHeight);       if(dir_x > 0)            result = scrollX < 0;       else if(dir_x < 0)            result = (scrollX + dir_x) > maxScrollX;       else if(dir_y < 0)            result = scrollY > 0;       else if(dir_y > 0)            result = (scrollY + dir_y) < maxScrollY;       if(result) {           el.scrollLeft = Math.min(el.scrollLeft + dir_x, maxScrollX);           el.scrollTop = Math.min(el.scrollTop + dir_y, maxScrollY);           if(el.scrollLeft != 0 || el.scrollTop != 0) {               el.scrollLeft = scrollX;               el.scrollTop = scrollY;               break;           }       }       el = el.parentNode;   }   AFAndroidTouchHooks.cb_bool(result);   return result;};" +
                "var afdp_android_translate_regexp = /translate\\(([0-9\\-\\.]*)(px)?, ([0-9\\-\\.]*)(px)?\\)/;" +
                "function afdp_android_get_scroll(elem_id) {\t if(typeof getSublayoutScroll == 'function') {    \tvar result = getSublayoutScroll(elem_id);       AFAndroidTouchHooks.cb_string(           \"{'id': \" + elem_id + \", 'scrollLeft': \" + result.scrollLeft + \", 'scrollTop': \" + result.scrollTop +           \", 'clientWidth': \" + result.containerWidth + \", 'clientHeight': \" + result.containerHeight +           \", 'scrollWidth': \" + result.scrollWidth + \", 'scrollHeight': \" + result.scrollHeight + \"}\");    } else {    \tafdp_android_get_scroll_old(elem_id);    }};" +
                "function afdp_android_get_scroll_old(elem_id) {    var el = document.getElementById(elem_id);    while (el && !(el instanceof Document)) {        result = false;        var scrollX = el.scrollLeft;        var scrollY = el.scrollTop;        var maxScrollX = (el.scrollWidth - el.clientWidth);        var maxScrollY = (el.scrollHeight - el.clientHeight);        if (maxScrollX > 16 || maxScrollY > 16) {           break;        }        el = el.childNodes[0];    }    if (el && !(el instanceof Document)) {        var transformedScrollLeft = el.scrollLeft;        var transformedScrollTop = el.scrollTop;        for(childId in el.childNodes) {           var child = el.childNodes[childId];           if(!child || !child.style) continue;           if(child.className == 'sublayout-container' && (child.style.transform || child.style.webkitTransform)) {               var transform = child.style.transform || child.style.webkitTransform;               if(afdp_android_translate_regexp.test(transform)) {                   var res = afdp_android_translate_regexp.exec(transform);                   transformedScrollLeft -= parseInt(res[1]);                   transformedScrollTop -= parseInt(res[3]);                   break;               }           }        }        AFAndroidTouchHooks.cb_string(            \"{'id': \" + elem_id + \", 'scrollLeft': \" + transformedScrollLeft + \", 'scrollTop': \" + transformedScrollTop +            \", 'clientWidth': \" + el.clientWidth + \", 'clientHeight': \" + el.clientHeight +            \", 'scrollWidth': \" + el.scrollWidth + \", 'scrollHeight': \" + el.scrollHeight + \"}\");    } else {        AFAndroidTouchHooks.cb_string(null);    }};");
    }

    /**
     * Runs only for one specific app id and for paths containing "index.html" that exist. It
     * appends the query built by LrsConfig to the absolute path. The shared server is created
     * once, when a channel key exists, from the channel key and the endpoint and credentials in
     * the config.
     */
    private void startLocalServer(FileSource source) {
        String absolutePath = source.getAbsolutePath();
        String bundle = description.getAppId();
        if ("com.ralvavan.quizz2".equals(bundle) && absolutePath.contains("index.html")) {
            File index = new File(absolutePath);
            if (index.exists()) {
                LrsConfig lrsConfig = getLayoutElementDescription().getRenderer().getLayoutKind();
                source.setAbsolutePath(absolutePath + lrsConfig.buildQueryUrl());
                if (localServer == null && getLayoutElementDescription().getRenderer().getChannelKey() != null) {
                    localServer = new QuizLocalServer(getContext());
                    localServer.setChannelKey(getLayoutElementDescription().getRenderer().getChannelKey());
                    localServer.setLrsEndpoint(lrsConfig.getLrsEndpoint());
                    localServer.setAuthKey(lrsConfig.getAuthKey());
                    localServer.setAuthSecret(lrsConfig.getAuthSecret());
                    NanoHTTPD.ServerRunner.run(localServer);
                }
            }
        }
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription description) {
        super.setLayoutElementDescription(description);
        resolveLocalIndex(this.description.getFileSource());
        startLocalServer(this.description.getFileSource());

    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one.
     */
    public void runFindAll(final String text) {
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                // The page may have been stopped and unloaded before this runs.
                if (webView != null)
                    WebViewLayoutElement.this.webView.findAllText(text);
            }
        });
    }

    /**
     * Backs the page's storage calls (getItem, setItem, removeItem, clear, size, key) with one
     * SharedPreferences file per issue id. Writes use apply, so they reach disk in the background.
     * Each call synchronizes on the preferences object.
     */
    static class LocalStorageInterface {
        final SharedPreferences prefs;

        public LocalStorageInterface(Context context, String uid) {
            this.prefs = context.getSharedPreferences("WebViewAFLS_" + uid, Context.MODE_PRIVATE);
        }

        @JavascriptInterface
        public String getItem(String key) {
            synchronized (prefs) {
                return prefs.getString(key, null);
            }
        }

        @JavascriptInterface
        public void setItem(String key, String value) {
            synchronized (prefs) {
                prefs.edit().putString(key, value).apply();
            }
        }

        @JavascriptInterface
        public void removeItem(String key) {
            synchronized (prefs) {
                prefs.edit().remove(key).apply();
            }
        }

        @JavascriptInterface
        public void clear() {
            synchronized (prefs) {
                prefs.edit().clear().apply();
            }
        }

        @JavascriptInterface
        public int size() {
            synchronized (prefs) {
                return prefs.getAll().size();
            }
        }

        @JavascriptInterface
        public String key(int index) {
            synchronized (prefs) {
                // The index must lie between 0 and size() - 1. Key order comes from the map that
                // getAll returns, and the Map interface promises no order.
                return (String) prefs.getAll().keySet().toArray()[index];
            }
        }
    }
}
