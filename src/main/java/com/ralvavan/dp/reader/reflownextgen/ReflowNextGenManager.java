/*
 * Keeps one process-wide instance that joins a WebView showing reflowed articles to the
 * ReflowElement local HTTP server that serves the page. initialize builds the instance once,
 * setting up the WebView and a JavaScript bridge that reveals the view when the article is ready.
 * loadReflow starts the server on a background thread; when the server hands back its element, the
 * page is loaded on the UI thread with the language and reflow id in the URL fragment. The page's
 * calls to the "api" path arrive in handle, and the third path segment routes them to link
 * navigation, article queries or bookmark operations. Listener callbacks and annotation changes
 * are posted to the UI thread, while the HTTP reply is returned at once. destroy unregisters from
 * the server, stops it, tears down the WebView and clears the instance.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.reflownextgen.callback.ReflowElementListener;
import com.ralvavan.dp.reader.reflownextgen.callback.ReflowNavigationListener;
import com.ralvavan.dp.reader.reflownextgen.callback.RequestHandler;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowItemList;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderDataSource;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.SafeHandler;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

public class ReflowNextGenManager implements RequestHandler {

    /**
     * Content type for the bookmark list that GET bookmark requests return.
     */
    public static String jsonMimeType = "application/json";

    /**
     * Set by initialize and cleared by destroy; while it is non-null, initialize returns it
     * unchanged.
     */
    private static ReflowNextGenManager sInstance;
    /**
     * Server element received in loadReflow's callback; destroy stops it.
     */
    private ReflowElement nextGenService;

    private String documentId;
    private String language;
    private String webReflowPath;
    private ReaderDataSource bookmarkService;
    private AnnotationManager annotationManager;

    private WebView webView;
    private JsNotificationBridge javascriptBridge;
    /**
     * Becomes true once the server element arrives; from then on addReflow refuses new ids, until
     * destroy resets the flag.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Copy-on-write lists let UI-thread tasks loop over listeners while other threads add or
     * remove them, and let destroy remove reflow ids while iterating the same list.
     */
    private CopyOnWriteArrayList<String> reflowIds = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ReflowNavigationListener> listeners = new CopyOnWriteArrayList<>();

    private ReflowNextGenManager(AVEReaderContext context, String documentId, String language) {
        configure(context, documentId, language);
    }

    /**
     * When an instance already exists, the arguments are ignored and that instance is returned.
     */
    public static synchronized ReflowNextGenManager initialize(AVEReaderContext context, String documentId, String language) {
        if (sInstance == null) {
            sInstance = new ReflowNextGenManager(context, documentId, language);
        }
        return sInstance;
    }

    /**
     * When there is no instance, the stack trace of a new exception is printed without being
     * thrown and null is returned, so callers must check the result.
     */
    public static synchronized ReflowNextGenManager getInstance() {
        if (sInstance == null) {
            new RuntimeException(ReflowNextGenManager.class + " cannot be got, you need to initialize it before : getInstance(Context context).").printStackTrace();
        }
        return sInstance;
    }

    private void configure(AVEReaderContext context, String documentId, String language) {
        this.documentId = documentId;
        this.language = language;
        // The context must also be a ReaderActivity, because the next two lines cast it.
        bookmarkService = (ReaderDataSource) context.getService(7);
        annotationManager = ((ReaderActivity) context).getAnnotationController().getAnnotationManager();
        webReflowPath = ((ReaderActivity) context).getDocument().getWebReflowPath();

        // Enable chrome inspection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WebView.setWebContentsDebuggingEnabled(true);

        // Android only honours this call if it comes before any WebView is created in the process,
        // so it precedes the construction below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        //WebView
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // These two file-URL settings exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Caching is off, so every load fetches the page from the local server again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // An empty WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
        });

        javascriptBridge = new JsNotificationBridge();
        JsNotificationBridge.NotificationListener notificationListener = new JsNotificationBridge.NotificationListener() {
            @Override
            public void onArticleReady() {
                // The page shows its article: the web view, hidden until then, shows it.
                SafeHandler.getInstance().createUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // destroy may have nulled the WebView between posting and running this
                        // task.
                        if (webView != null) {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        javascriptBridge.addListener(notificationListener);
        // The page's JavaScript reaches the bridge under the global name "Android".
        webView.addJavascriptInterface(javascriptBridge, "Android");
    }

    /**
     * The server starts on a new thread so the caller is not blocked; the lock covers only
     * starting that thread.
     */
    public synchronized void loadReflow(final String reflowId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The path and request handler are registered before start, so the page's "api"
                // calls reach handle.
                ReflowElement.registerPath("api");
                ReflowElement.addRequestHandler(ReflowNextGenManager.this);
                ReflowElement.start(webReflowPath, new ReflowElementListener() {
                    @Override
                    public void onElement(ReflowElement element) {
                        // This lock is shared with destroy: if destroy ran first, the WebView is
                        // null, and the newly started element is stopped and dropped.
                        synchronized (ReflowNextGenManager.this) {
                            if (webView == null) {
                                element.stop();
                                return;
                            }
                            nextGenService = element;
                            initialized.set(true);
                        }
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    // The fragment holds the language, "en" when empty, then the
                                    // reflow id: language "es" and id "r1" give "#/es/r1", and a
                                    // null id gives "#/es/".
                                    webView.loadUrl("http://localhost:8888/index.html#/" + (!TextUtils.isEmpty(language) ? language : "en") + "/" + (reflowId != null ? reflowId : ""));
                                }
                            }
                        };
                        SafeHandler.getInstance().createUIHandler().post(task);
                    }
                });
            }
        }).start();
    }

    public synchronized void navigateTo(String reflowUri) {
        ViewUtils.evaluateJs(webView, "aqfAppBridge.goTo('" + reflowUri +"')");
    }

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.Method method, String uri, String dataType, String data) {
        Log.d("ReflowNextGenLayout", "Native Request (" + method.name() + ") got from server web with uri : " + uri + ", dataType : " + dataType + ", data : " + data);

        // Return the response to be sent to the client.
        return dispatchRequest(method, uri, dataType, data);
    }

    private NanoHTTPD.Response dispatchRequest(final NanoHTTPD.Method method, final String uri, final String dataType, final String data) {
        NanoHTTPD.Response response = null;
        if (listeners != null) {
            // The limit of 4 keeps the remainder whole: "/api/bookmarks/a/b" splits into "",
            // "api", "bookmarks" and "a/b". The uri needs at least three segments for index 2 to
            // exist.
            String[] uriParts = uri.split("/",4);
            if ("goToPdf".equals(uriParts[2])) {
                response = notifyGoToPdf(method, uriParts.length > 3 ? uriParts[3] : "", dataType, data);
            } else if ("isArticle".equals(uriParts[2])) {
                response = notifyArticleQuery(method, uriParts.length > 3 ? uriParts[3] : "", dataType, data);
            } else if ("bookmarks".equals(uriParts[2])) {
                response = handleBookmarks(method, uriParts.length > 3 ? uriParts[3] : "", dataType, data);
            }
        }
        // Unknown actions, and handlers that return null, get an empty 200 text/plain reply.
        return response != null ? response : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", null, 0L);
    }

    /**
     * The JSON body is parsed later on the UI thread; "articleId" is preferred to "id", so
     * {"articleId":"a7","id":"x"} notifies "a7". A null or empty body posts nothing, but the reply
     * is still 200. The method and the path id are not used.
     */
    private NanoHTTPD.Response notifyGoToPdf(final NanoHTTPD.Method method, final String id, final String dataType, final String data) {
        if (listeners != null && data != null && !data.isEmpty()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Map<String,Object> nsDic = JSONUtils.dictionaryWithJSONString(data);
                    if (nsDic != null && nsDic.containsKey("articleId")) {
                        final String articleId = nsDic.get("articleId").toString();
                        for (final ReflowNavigationListener listener : listeners) {
                            listener.onLinkTapped(articleId);
                        }
                    } else if (nsDic != null && nsDic.containsKey("id")) {
                        final String articleId = nsDic.get("id").toString();
                        for (final ReflowNavigationListener listener : listeners) {
                            listener.onLinkTapped(articleId);
                        }
                    }
                }
            };
            SafeHandler.getInstance().createUIHandler().post(task);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", null, 0L);
    }

    /**
     * Same flow as notifyGoToPdf, but only the "id" key is read, and listeners get onOpen.
     */
    private NanoHTTPD.Response notifyArticleQuery(final NanoHTTPD.Method method, final String id, final String dataType, final String data) {
        if (listeners != null && data != null && !data.isEmpty()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> nsDic = JSONUtils.dictionaryWithJSONString(data);
                    if (nsDic != null && nsDic.containsKey("id")) {
                        final String articleId = nsDic.get("id").toString();
                        for (final ReflowNavigationListener listener : listeners) {
                            listener.onOpen(articleId);
                        }
                    }
                }
            };
            SafeHandler.getInstance().createUIHandler().post(task);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", null, 0L);
    }

    /**
     * GET builds the list at once on the server thread and then posts onClose. POST and DELETE
     * change the annotation on the UI thread and then notify onSelect or onRemove, even when the
     * id is empty. Any other method posts nothing and gets an empty 200 reply.
     */
    private NanoHTTPD.Response handleBookmarks(final NanoHTTPD.Method method, final String id, final String dataType, final String data) {
        NanoHTTPD.Response response = null;
        Runnable task = null;
        if (listeners != null) {
            if (method.equals(NanoHTTPD.Method.GET)) {
                Collection<ReaderDataSource.DataItem> items = bookmarkService.getItems(documentId);
                ReflowItemList itemList = new ReflowItemList();
                itemList.setItems(new ArrayList<ReflowItemList.ReflowItem>());
                for (ReaderDataSource.DataItem item : items) {
                    // The cast to ArticleLocation relies on the location-type check before it;
                    // only items that pass both numeric checks are sent to the page.
                    if (item != null && item.getId() == 4 && item.getLocation() != null && item.getLocation().getType() == 4) {
                        itemList.getItems().add(new ReflowItemList.ReflowItem(((Location.ArticleLocation)item.getLocation()).getArticleId()));
                    }
                }
                response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, jsonMimeType, ReflowItemList.toJson(itemList));

                task = new Runnable() {
                    @Override
                    public void run() {
                        for (final ReflowNavigationListener listener : listeners) {
                            listener.onClose();
                        }
                    }
                };
            } else if (method.equals(NanoHTTPD.Method.POST)) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        // The bookmark is named from the body's "title" when present, otherwise
                        // null; its location pairs this document with the path id.
                        if (StringUtils.isNotEmpty(id)) {
                            ArticleLocation location = new ArticleLocation(documentId, id);
                            String name = null;
                            if (data != null) {
                                Map<String, Object> nsDic = JSONUtils.dictionaryWithJSONString(data);
                                if (nsDic != null && nsDic.containsKey("title")) {
                                    name = nsDic.get("title").toString();
                                }
                            }
                            IAnnotation userAnnot = annotationManager.createBookmark(location, name, null);
                            annotationManager.updateAnnotation(userAnnot);
                        }
                        for (final ReflowNavigationListener listener : listeners) {
                            listener.onSelect(id);
                        }
                    }
                };
            } else if (method.equals(NanoHTTPD.Method.DELETE)) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(id)) {
                            ArticleLocation location = new ArticleLocation(documentId, id);
                            IAnnotation userAnnot = annotationManager.getBookmark(location);
                            annotationManager.removeAnnotation(userAnnot);
                        }
                        for (final ReflowNavigationListener listener : listeners) {
                            listener.onRemove(id);
                        }
                    }
                };
            }

            // execute internal task
            if (task != null) {
                SafeHandler.getInstance().createUIHandler().post(task);
            }
        }
        return response != null ? response : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", null, 0L);
    }

    /**
     * Returns null after destroy.
     */
    public synchronized WebView getWebView() {
        return webView;
    }

    /**
     * Ids have to be added before the server element arrives; after that the call only prints a
     * stack trace. A duplicate id is not stored twice, but it is still passed to
     * ReflowElement.addReflow, as is null.
     */
    public synchronized void addReflow(final String reflowId) {
        if (initialized.get()) {
            new RuntimeException(ReflowNextGenManager.class + " cannot add reflow to manage, do it before call of initReflowNextgenService.").printStackTrace();
        } else {
            if (reflowId != null && !reflowIds.contains(reflowId)) {
                reflowIds.add(reflowId);
            }
            ReflowElement.addReflow(reflowId);
        }
    }

    /**
     * ReflowElement.removeReflow is called even for ids this manager never stored.
     */
    public synchronized void removeReflow(String reflowId) {
        if (reflowId != null && reflowIds.contains(reflowId)) {
            reflowIds.remove(reflowId);
        }
        ReflowElement.removeReflow(reflowId);
    }

    /**
     * When destroy passes the manager's own copy-on-write list, the loop runs over a snapshot, so
     * removing entries during it does not throw.
     */
    public synchronized void removeReflows(List<String> reflowIds) {
        for (String reflowId : reflowIds) {
            removeReflow(reflowId);
        }
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public synchronized void addListener(ReflowNavigationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ReflowNavigationListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * The WebView is detached from whatever layout holds it before it is destroyed.
     */
    private synchronized void removeWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
        }
    }

    /**
     * The handler and path are unregistered first so no new request reaches this instance. The
     * WebView is then nulled so that pending UI tasks, and an element that arrives late in
     * loadReflow, see null. Clearing the instance lets the next initialize build a new one.
     */
    public synchronized void destroy() {
        ReflowElement.removeRequestHandler(this);
        ReflowElement.unregisterPath("api");

        removeReflows(reflowIds);
        if (initialized != null) {
            initialized.set(false);
        }

        if (nextGenService != null) {
            nextGenService.stop();
        }

        removeWebView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        sInstance = null;
    }
}
