/*
 * Shows HTML text in a WebViewTouch child view that fills the element. onLoad builds the web view
 * and applies the description's visibility and background settings. It then posts loadHtmlContent
 * to handler4, so the page loads after onLoad has returned. The markup comes from buildHtml, which
 * fills placeholders in the description's HTML template with CSS, a viewport tag sized from the
 * screen and the scales, body size and margins, and the body text. A "setText" action runs through
 * an ActionExecutor whose result comes back to onActionsLoaded and replaces the text through
 * loadHtml, while setFactorScale rebuilds the page from the stored htmlText.
 */
package com.ralvavan.dp.reader.layoutelements.htmltext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewUtils;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.ReferenceElementDescription;
import com.ralvavan.utils.SafeHandler;

import es.rba.historianationalgeographic.android.R;

import java.util.List;
import java.util.Map;

/**
 * Define an element to use a text element. This element is based on the webkit.
 * 
 * 
 */
@SuppressLint("NewApi")
public class HtmlTextElement extends LayoutElement<ReferenceElementDescription> implements ActionListLoadListener<Map<String, String>>
{

    
    
    protected boolean contentReady = false;
    
    /**
     * Created by createWebView, so it is null until onLoad has run; initialize is the only shown
     * method that checks it for null before use.
     */
    private WebViewTouch webView = null;
    
    /**
     * Given to the web view in createWebView; its gesture callbacks all return false, so they
     * claim no gesture.
     */
    protected HtmlTextEventWellListener touchListener = new HtmlTextEventWellListener(this);

    /**
     * Last body text before it was wrapped in the template, kept so setFactorScale can rebuild the
     * page at the new scale.
     */
    private String htmlText;

    /**
     * Refreshed from the parent container's screen-fit scale on every buildHtml call, so 1.00 only
     * holds until the first build.
     */
    private double scaleFactor = 1.00;
    
    /**
     * Both the initial content load and each setText action are posted to this handler rather than
     * run inline.
     */
    protected Handler handler4;
    
    /**
     * Constructor.
     * 
     * @param context the context.
     */
    public HtmlTextElement(Context context)
    {
        super(context);
        handler4 = SafeHandler.getInstance().createHandler();
        
        setTransparentBackground();
    }
    

    /**
     * Make the background of the element transparent.
     */
    public void setTransparentBackground()
    {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Create the web View and set the web view settings
     */
    public void createWebView()
    {
        // The layout is inflated with no root, so the match-parent layout params set just below
        // give it its size inside this element.
        webView = (WebViewTouch) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.afdpreaderengine_webview, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        
        webView.setLayoutElementEventWellRef(touchListener);

        WebViewUtils.applyDefaultSettings(webView);
        // Zoom is off, and setInitialScale takes a percentage, so 1 asks for the smallest initial
        // scale and leaves the page width to the viewport tag built in buildHtml.
        webView.getSettings().setSupportZoom(false);
        webView.setInitialScale(1);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The web view is made visible only once a page has finished loading.
                webView.setVisibility(View.VISIBLE);
                
                super.onPageFinished(view, url);
            }
            
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            
        });
        webView.setWebChromeClient(new WebChromeClient());
                
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // On API 11 and later the web view is drawn with a software layer;
            // updateWebViewSettings sets the same layer type again.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addView(webView);
    }

    @Override
    public void onStartShow()
    {
        // Reports the element as loaded as soon as it starts showing, whether or not the web page
        // has finished.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onStartHide()
    {
        
    }

    @Override
    public void onLoad()
    {
        // createWebView must run first, because updateWebViewSettings dereferences webView at
        // once.
        createWebView();
        updateWebViewSettings();
        
        handler4.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                loadHtmlContent();
            }
        });
    }

    @Override
    public void onPause()
    {
    
    }

    @Override
    public void onStop()
    {
        // Stopping destroys the web view; a later onLoad inflates a fresh one.
        initialize();
    }

    @Override
    public void onUnload()
    {
      
    }
    
    @Override
    public void setFactorScale(double newFactor)
    {
        super.setFactorScale(newFactor);
        
        // Rebuilds only when text has been loaded before; loadHtml also does nothing unless a
        // parent container exists.
        if (description != null && !TextUtils.isEmpty(htmlText))
        {
            if (description.getTarget() != null)
            {
                description.getTarget().setScaleFactor(parentScale);
            }
            loadHtml(htmlText);
        }
    }
    
    /**
     * Update the settings of the web view according to the current step (visible/invisible/destroyed)
     */
    protected void updateWebViewSettings()
    {
        // Gestures on the web view are enabled exactly when the description is visible.
        if (!description.isVisible())
        {
            webView.setGestureEnable(false);
        }
        else
        {
            webView.setGestureEnable(true);
        }

        if (Build.VERSION.SDK_INT >= 11)
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setBackgroundColor(description.getColor());
    }

    /**
     * Load the html content
     */
    protected void loadHtmlContent()
    {
        // The description holds the HTML template. The body text comes from the URI, with its style placeholder
        // filled from the target.
        if (description.getHtmlTemplate() != null)
        {
            
            // The body text is the description's URI string itself, used without being fetched.
            htmlText = description.getUri();
            
            String textStyle = "";
            if (description.getTarget() != null)
            {
                textStyle = description.getTarget().toCssStyle("");
            }

            // Complete the html part
            htmlText = htmlText.replace("--adfptextstylehtml--", textStyle);

            String html = buildHtml(htmlText);
            
            // With an empty key the web view is taken out and only the description's colour is
            // shown, although htmlText has already been stored.
            if (!TextUtils.isEmpty(description.getKey()))
            {
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
            else
            {
                removeView(webView);
                setBackgroundColor(description.getColor());
            }
        }
    }
    
    
    /**
     * Initialize the content of the element. Destroy the webView and clear the associated resources
     */
    protected void initialize()
    {
        // Any exception during teardown is printed and swallowed, so stopping the element never
        // throws from here.
        try
        {
            if (webView != null)
            {
                webView.stopLoading();
                removeView(webView);
                webView.destroy();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    

    /**
     * Fill the html content from the scenario with an html string.
     * 
     * @param html
     */
    public void loadHtml(String html)
    {
        // Without a parent container nothing is loaded and htmlText keeps its old value; buildHtml
        // needs that container for its scale.
        if (getLayoutContainerParent() != null)
        {


            htmlText = html;
            String buildHtml = buildHtml(html);
            
            // Puts the web view back if it was removed, for example by loadHtmlContent's empty-key
            // branch.
            if (webView.getParent() == null)
            {
                addView(webView);
            }
            
            webView.loadDataWithBaseURL(null, buildHtml, "text/html", "utf-8", null);
        }
    }

    /**
     * Build the html content using the element description's HTML template.
     * 
     * @param htmlText
     */
    public String buildHtml(String htmlText)
    {
        scaleFactor = getLayoutContainerParent().getScreenFitScale();
        // For example, widthPixels 1080, parentScale 1.5 and scaleFactor 0.8 give 1080 / 1.5 / 0.8
        // = 900; height 1920 gives 1600, and the int cast truncates any fraction.
        int viewPortWidth = (int) (getResources().getDisplayMetrics().widthPixels / parentScale / scaleFactor);
        int viewPortHeight = (int) (getResources().getDisplayMetrics().heightPixels / parentScale / scaleFactor);
        
        String css = "";
        if (description.getTarget() != null)
        {
            css = description.getTarget().toCssTextStyle("");
        }
        
        // CSS
        String html = description.getHtmlTemplate().replace("--adfptextstylecss--", css);
        
        // Add viewport tag
        html = html.replace("--afdpaddviewport--", "<meta name=\"viewport\" content=\"width=" + viewPortWidth + "\" />");

        // Change style of body to add margins
        html = html.replace("--afdpbodystyle--", 
                "width:" + viewPortWidth + "px;" + "height:" + (viewPortHeight) + "px;" + 
                "margin-left:" + (parentScale * 2.0) + "px;" + 
                "margin-top:" + (0) + "px;" + 
                "margin-right:" + (12.0 * parentScale) + "px;" + 
                "margin-bottom:" + (parentScale * 2.0) + "px;");

        // HTML
        html = html.replace("--afdpbodytext--", htmlText);
        return html;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        // Returns null even though touchListener exists; that listener reaches the web view
        // directly in createWebView.
        return null;
    }

    @Override
    protected long getLoadTime()
    {
        return 0;
    }
    
    /**
     * Manage the set text action
     * @param action
     */
    public void handleAction(final AveGenAction action)
    {
        // Only "setText" is handled and every other action type is ignored; the executor is built
        // and started later on handler4.
        if (action.getTypeName().equals("setText"))
        {
            
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    final ActionExecutor executor = new ActionExecutor(action);
                    // The executor's results arrive in onActionsLoaded.
                    executor.setListener(HtmlTextElement.this);
                    executor.execute();
                }
            };
            
            handler4.post(runnable);
            
            
        }
    }
    

    @Override
    public void onViewAction(View view, AveGenAction action)
    {
        handleAction(action);
    }


    @Override
    public void onActionsLoaded(AveGenAction aveAction, List<Map<String, String>> aveGenActionResult)
    {
        // Only the first result map is read, and it must hold a non-null "text"; for example,
        // [{text: "<p>Hi</p>"}] leads to loadHtml("<p>Hi</p>").
        if (aveAction.getTypeName().equals("setText"))
        {
            // Get the first action result, it will be the only one, so we don't loop the list
            if (aveGenActionResult != null && aveGenActionResult.size() > 0)
            {
                Map<String, String> actionResult = aveGenActionResult.get(0);
                if (actionResult != null && actionResult.size() > 0
                        && actionResult.get("text") != null)
                {
                    loadHtml(actionResult.get("text"));
                }
            }
        }
    }
}
