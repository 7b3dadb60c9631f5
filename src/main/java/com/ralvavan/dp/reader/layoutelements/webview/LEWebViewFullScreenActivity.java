/*
 * Shows one web address, read from the launching intent, in a WebView over a translucent
 * full-screen layer, and finishes at once if no address was passed. setupViews builds the layout,
 * starts the load and schedules a delayed spinner. The WebViewClient keeps every link inside this
 * view and tracks the latest address in currentUrl, so only that page's finish hides the spinner.
 * The web container joins the layout only in showProgressBar or hideProgressBar, that is, once
 * loading ends or the delay passes.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.OnAnimationEndListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import es.rba.historianationalgeographic.android.R;

public class LEWebViewFullScreenActivity extends AQReportableActivity implements OnAnimationEndListener{

	private FrameLayout rootLayout;

	private RemoveableLinearLayout webContainer;
	private WebView webView;

	private ProgressBar progressBar;

	/**
	 * Intent extra key the caller must fill with the address to open; without it onCreate ends the
	 * activity.
	 */
	public static String linkExtraKey = "WebLink";

	private String currentUrl;
	private String url;

	/**
	 * Static, so one handler is shared by every instance; each instance only cancels its own
	 * showProgressRunnable.
	 */
	private static final Handler handler = SafeHandler.getInstance().createHandler();

	@Override
	 protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		url = null;
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString(linkExtraKey);

			currentUrl = url;
		}

		if (url != null) {
			setupViews();
		} else {
			finish();
		}
	}
	protected void setupViews() {
		rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 96 of 255 darkens what lies behind until onFinishedAppear switches to opaque
		// white.
		rootLayout.setBackgroundColor(Color.argb(96, 0, 0, 0));

		webContainer = new RemoveableLinearLayout(this);
		webContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		webContainer.setOnAnimationEnd(this);

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		WebViewUtils.setupWebView(webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
		
			@Override
			public void onPageStarted(final WebView view, final String newUrl, final Bitmap favicon) {
				// The page started is the one requested, under the URL the view finishes it with
				// (normalized, or where the server redirected it).
				currentUrl = newUrl;
			}

			@Override
			public void onPageFinished(final WebView view, final String newUrl) {
				// Only the page last started ends the spinner; finishes for any other URL leave
				// it in place. The pending delayed show is cancelled too, so it cannot reappear
				// after the load.
				if (currentUrl.equalsIgnoreCase(newUrl)) {
					handler.removeCallbacks(showProgressRunnable);
					hideProgressBar();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String newUrl) {
				// Every link is loaded in this same view with the spinner shown at once; returning
				// true keeps the WebView from handling the navigation itself.
				showProgressBar();
				currentUrl = newUrl;
				view.loadUrl(newUrl);

				return true;
				}
		});
		webView.setWebChromeClient(new WebChromeClient());

		webContainer.addView(webView);

		progressBar = new ProgressBar(this);
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar.setBackgroundResource(R.drawable.afdpreaderengine_background_waiting);
		int padding = DensityUtils.pxToDp(8);
		progressBar.setPadding(padding,padding,padding,padding);
		progressBar.setIndeterminate(true);

		// Only the centered spinner is attached here; the web container stays detached until
		// showProgressBar or hideProgressBar adds it.
		rootLayout.addView(progressBar);

		setContentView(rootLayout);

		if ((url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".ppt"))
			&& (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://"))) {
			url = "https://docs.google.com/viewer?embedded=true&url=" + url;
			// currentUrl must equal the wrapped address, or onPageFinished would never match its
			// page and the spinner would stay.
			currentUrl = url;
		}

		webView.loadUrl(url);

		handler.removeCallbacks(showProgressRunnable);
		// After 10000 ms the spinner moves to the top and the web view is attached, even if the
		// page is still loading; a matching finish before then cancels this.
		handler.postDelayed(showProgressRunnable, 10000);
	}

	Runnable showProgressRunnable = new Runnable() {
		@Override
		public void run() {
			showProgressBar();
		}
	};

 public void showProgressBar() {

  int padding = DensityUtils.pxToDp(8);
  // Top center, pulled up by a negative margin equal to the padding.
  FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);
  layoutParams.setMargins(0, -padding, 0, 0);
  progressBar.setLayoutParams(layoutParams);
  progressBar.setPadding(padding,padding,padding,padding);

		 if (webContainer.getParent() == null) {
			 // Index 0 keeps the web view beneath the spinner, which is added last so it draws on
			 // top.
			 rootLayout.addView(webContainer, 0);
		 }
		 if (progressBar.getParent() == null) {
		  rootLayout.addView(progressBar, rootLayout.getChildCount());
		 }
	}

	public void hideProgressBar() {
		rootLayout.removeView(progressBar);
		if (webContainer.getParent() == null) {
			rootLayout.addView(webContainer);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onFinishedAppear(final View previousView) {
		rootLayout.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onFinishedDisappear(final View previousView) {
	}

    @Override
    protected void onPause() {
        pauseWebView();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumeWebView();
        super.onResume();
    }

	@Override
	protected void onDestroy() {
    // The pending spinner is cancelled first so the shared handler does not run it after teardown;
    // the client is cleared before stopLoading so the stop no longer calls back into this
    // activity.
    handler.removeCallbacks(showProgressRunnable);
    if (webView != null) {
      webView.setWebViewClient(null);
      webView.stopLoading();
      webContainer.removeView(webView);
      webView.destroy();
    }
    super.onDestroy();
	}

    @SuppressLint("NewApi")
    private void pauseWebView() {
        // WebView.onPause and onResume exist from API 11; the strict greater-than also skips level
        // 11 itself.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @SuppressLint("NewApi")
    private void resumeWebView() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }
}
