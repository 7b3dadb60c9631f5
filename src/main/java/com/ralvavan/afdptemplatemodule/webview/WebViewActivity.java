/*
 * Shows one web page in a full-screen WebViewModule below a toolbar tinted from the kiosk theme,
 * taking the address from the "ARG_URL" intent extra. onCreate prepares the window, toolbar and
 * orientation and stores the address in url. Only then does it call
 * registerExpiredSessionReceiver, which builds the web view, links its listener to the title and
 * progress spinner, and loads url. The pause, resume and destroy callbacks are passed on to the
 * web view, and Back moves through the page history before leaving the activity.
 */
package com.ralvavan.afdptemplatemodule.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.graphics.drawable.TintUtils;
import com.ralvavan.storekit.activity.StoreKitSessionActivity;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.utils.view.StoreModelUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity which holds a {@link WebViewModule WebView}
 * Activity is instantiated by passing an url as extra named "ARG_URL"
 */
public class WebViewActivity extends StoreKitSessionActivity {


    protected WebViewModule webView;
    protected FrameLayout container;

    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before any content is added, so both calls come
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // Depends on the layout set just above, because it looks up the toolbar by id and installs
        // it as the support action bar.
        checkAppInitialized();

        Map<String, String> props = new HashMap<String, String>();
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            // The alpha of 100 out of 255 gives a status bar of about 39% black.
            window.setStatusBarColor(Color.argb(100, 0, 0, 0));
        }

        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (StoreModelUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getIntent() != null) {

            // url is stored in a field because registerExpiredSessionReceiver reads it later to
            // start the load.
            url = getIntent().getExtras().getString("ARG_URL");
            props.put(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH.name(), url);
        }

        // The bar shows the raw address until the page reports its own title through
        // onTitleChanged.
        setTitle(url);
        setProgressBarIndeterminate(true);
        // Must run after url is assigned, since the method ends by loading that address into the
        // new web view.
        registerExpiredSessionReceiver();
    }

    @Override
    protected ConnectivityNotifier createStoreKitHelper() {
        return null;
    }



    /**
     * Creates the web view, fills the container with it, hooks its callbacks to the title and
     * spinner, and starts loading url.
     */
    protected void registerExpiredSessionReceiver() {

        container = (FrameLayout) findViewById(R.id.container);

        webView = new WebViewModule(WebViewActivity.this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setWebViewListener(new WebViewModule.WebViewListener() {
            @Override
            public void onTitleChanged(String title) {
                setTitle(title);
                // onTitleChanged fires from onPageFinished, so the spinner is hidden once a page
                // has finished loading.
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void onLoadingStarted() {
                // Fires from the module's loadUrl and from each http link it opens in place.
                setProgressBarIndeterminateVisibility(true);

            }
        });

        container.addView(webView);


        webView.loadUrl(url);
    }

    protected void checkAppInitialized() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.web_view_detail_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        applyToolbarTheme(toolbar);

    }

    /**
     * Uses the theme's text-on-primary colour for the title and the tinted icons, and a
     * lightness-scaled copy at factor 0.6 for the subtitle.
     */
    protected void applyToolbarTheme(Toolbar toolbar) {

        if(toolbar !=null){
            toolbar.setTitleTextColor(getKioskTheme().getTextOnPrimary());
            toolbar.setSubtitleTextColor(ColorTools.scaleColorLightness(getKioskTheme().getTextOnPrimary(), 0.6f));
            toolbar.setNavigationIcon(TintUtils.tint(toolbar.getNavigationIcon(), getKioskTheme().getTextOnPrimary()));
            toolbar.setOverflowIcon(TintUtils.tint(toolbar.getOverflowIcon(), getKioskTheme().getTextOnPrimary()));

        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history first and closes the activity only when no
        // earlier page exists.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
// An analytics view named "website" is sent on every resume, so returning to the screen counts
// again.
TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendView("website");

        if (webView != null) {
            webView.onResume();
        }
    }


    @Override
    public void onDestroy() {

        // Setting the field to null after destroy makes the null checks in the other callbacks
        // skip the destroyed view.
        if(webView != null){
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When the parent belongs to another task, a new back stack is built and this
                // activity finishes; otherwise it goes up within the current task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.from(this).addNextIntentWithParentStack(upIntent).startActivities();
                    finish();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
