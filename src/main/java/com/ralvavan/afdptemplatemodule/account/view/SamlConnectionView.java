/*
 * Embedded SAML sign-in view. reload fetches a login URL from the SamlLogin service and loads it
 * in a JavaScript-enabled WebView. The first page-finished callback is skipped; each later one
 * shows the overlay and logs the innerHTML of the first pre element to the console. The Chrome
 * client catches that line-1 log, blanks the page, decodes the HTML entities and submits the text
 * to the service. Success notifies the account listener, and failure shows the error description
 * or a generic message. pageLoaded is the shared flag that separates the initial load from later
 * ones.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.account.SamlLogin;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.utils.Internet;

import es.rba.historianationalgeographic.android.R;

public class SamlConnectionView extends FrameLayout {
  private WebView webView;
  private FrameLayout overlay;
  private TextView errorView;

  private SamlLogin connectionService;
  private AccountListener accountListener;
  private boolean pageLoaded = false;

  /**
   * The one- and two-argument constructors chain down to this one and then call initService again
   * themselves.
   */
  public SamlConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initService();
  }

  public SamlConnectionView(Context context) {
    this(context, null);
    initService();
  }

  public SamlConnectionView(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
    initService();
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    webView = (WebView) findViewById(R.id.connectionWebView);
    overlay = (FrameLayout) findViewById(R.id.overlay);
    errorView = (TextView) findViewById(R.id.error_tv);

    // Remote debugging of the web contents is enabled only when the app's FLAG_DEBUGGABLE bit is
    // set, and only on KitKat or later, where the API exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(
          (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      WebView.enableSlowWholeDocumentDraw();
    }

    webView.setBackgroundColor(Color.WHITE);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG && consoleMessage.lineNumber() == 1) {
          // Loading about:blank replaces the page before the captured text is submitted.
          webView.loadUrl("about:blank");
          showHtmlError(consoleMessage.message());
        }
        overlay.setVisibility(View.INVISIBLE);
        return true;
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override public void onPageFinished(WebView view, String url) {
        // first pageFinished call is loading
        if (pageLoaded) {
          overlay.setVisibility(View.VISIBLE);
          // The injected script reads the first pre element of the body and writes its escaped
          // innerHTML to the console, where onConsoleMessage picks it up.
          view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
        } else {
          pageLoaded = true;
        }
      }
    });
  }

  private void initService() {
    // pageLoaded is reset so the next page's first finish is again treated as the initial load.
    pageLoaded = false;
    this.connectionService =
        TemplateApplication.getTemplateInstance().getTemplateFactory().createSettingsFactory();
  }

  public void reload() {
    pageLoaded = false;
    resetView();
    requestLoginUrl();
  }

  private void requestLoginUrl() {
    connectionService.fetchSamlRequest(new SamlLogin.SamlResponseCallback() {
      @Override public void onSamlRequest(String url, ConnectionError error) {
        // The URL is loaded only when it is non-null, an error object is present with code
        // NoError, and the device has a connection. In every other case the WebView is hidden and
        // nothing else is reported.
        if (url == null || error == null || error.getErrorCode() != ConnectionError.ErrorCode.NoError || !Internet.checkInternetConnection(getContext())) {
          hideWebView();
        } else {
          webView.setVisibility(View.VISIBLE);
          webView.loadUrl(url);
        }
      }
    });
  }

  public void hideWebView() {
    webView.setVisibility(View.GONE);
  }

  /**
   * innerHTML keeps characters escaped, so decoding turns "&lt;a&gt; &amp;" into "<a> &" before it
   * is submitted.
   */
  private void showHtmlError(String error) {
    String errorRaw;
    // From Android N, fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY is used here. Older
    // versions use the single-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      errorRaw = Html.fromHtml(error, Html.FROM_HTML_MODE_LEGACY).toString();
    } else {
      errorRaw = Html.fromHtml(error).toString();
    }

    connectionService.submitSamlResponse(errorRaw, new SamlLogin.LoginCallback() {
      // The error argument is ignored on success, and nothing happens without a listener.
      @Override public void onLoginSuccess(ConnectionError error) {
        if (accountListener != null) {
          accountListener.onLoginClicked();
        }
      }

      @Override public void onLoginFailure(ConnectionError error) {
        // The error text stays visible until clearError runs, which resetView does.
        if (error != null && !TextUtils.isEmpty(error.getDescription())) {
          errorView.setText(error.getDescription());
        } else {
          errorView.setText(getContext().getString(R.string.login_generic_error));
        }
        errorView.setVisibility(View.VISIBLE);
      }
    });
  }

  private void clearSession() {
    // Passing true to clearCache also removes disk-cached files. Saved form data and passwords are
    // turned off so later loads start without stored input.
    webView.clearCache(true);
    webView.clearHistory();
    WebSettings webSettings = webView.getSettings();
    webSettings.setSaveFormData(false);
    webSettings.setSavePassword(false);
    // Remove all cookies
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    } else {
      CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getContext());
      cookieSyncMngr.startSync();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }
  }

  public void resetView() {
    clearSession();
    clearError();
    // The overlay is hidden so the next load starts without it; it appears again after the next
    // non-initial page finish.
    overlay.setVisibility(View.INVISIBLE);
  }

  public void clearError() {
    errorView.setText("");
    errorView.setVisibility(View.INVISIBLE);
  }

  public void setAccountListener(AccountListener listener) {
    this.accountListener = listener;
  }
}
