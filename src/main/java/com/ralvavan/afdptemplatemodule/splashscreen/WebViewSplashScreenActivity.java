package com.ralvavan.afdptemplatemodule.splashscreen;

import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;

/**
 * Web page opened from the splash screen (legal notice, privacy policy). The url travels in the
 * "ARG_URL" extra; its parent in the manifest is the splash screen, so Up goes back there.
 */
public class WebViewSplashScreenActivity extends WebViewActivity {
}
