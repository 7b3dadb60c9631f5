package com.ralvavan.afdptemplatemodule.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.settings.view.LegalView;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 10 and 13: the settings screen as the app's intent factory opens it, its legal row, and the
 * web view that row opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ContentServer server;

    @Before
    public void startApp() throws Exception {
        server = AppStart.start();
    }

    @Test
    public void legalRowOpensItsPageInTheWebView() {
        Context context = RuntimeEnvironment.getApplication();
        Intent settings = TemplateApplication.getInstance2().getTemplateController().settingsIntent2(context);
        assertEquals(NextGenKioskMainActivity.NextGenSettingsActivity.class.getName(), settings.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(NextGenKioskMainActivity.NextGenSettingsActivity.class, settings).setup().get();
        AppStart.await(() -> activity.findViewById(R.id.settings_container) != null);

        ViewGroup rows = activity.findViewById(R.id.settings_container);
        LegalView legal = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof LegalView) {
                legal = (LegalView) rows.getChildAt(i);
            }
        }
        assertNotNull(legal);
        legal.performClick();

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = context.getString(R.string.afsmt_legals_url);
        assertEquals(url, web.getStringExtra("ARG_URL"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.getTitle().toString(), url.equals(page.getTitle().toString()));
    }
}
