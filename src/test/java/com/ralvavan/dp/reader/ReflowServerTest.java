package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.reflownextgen.JsNotificationBridge;
import com.ralvavan.dp.reader.reflownextgen.ReflowWebOverlayView;
import com.ralvavan.dp.reader.sdk.SampleReader;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Next-gen reflow of an issue: in the issue read from its detail, the menu bar's reflow item opens
 * the article read in the reflow's web view, on the issue's web reflow that the reader serves on
 * its local port; the page tells the reader, through its bridge, that it shows the article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ReflowServerTest {

    @Test
    public void theReflowItemOpensTheArticleReadInTheIssuesWebReflow() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(), "REFLOW-0006");

        SampleReader.tap(reader, 0.5f, 0.5f);
        ReadIssueTest.chooseMenuItem(reader, reader.getString(R.string.afdpreadermodel_menubar_item_reflow_nextgen));
        WebView web = ReaderScreen.find(ReaderScreen.find(reader, ReflowWebOverlayView.class), WebView.class);
        AppStart.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://localhost:8888/index.html#/en/welcome", shadowOf(web).getLastLoadedUrl());

        // The page served there holds the article's text and, once it shows it, calls the bridge.
        InputStream in = new URL("http://localhost:8888/index.html").openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page.contains("<article id=\"welcome\">"));
        assertTrue(page.contains("Welcome to the sample issue"));
        assertTrue(page.contains("Android.handleNotification(JSON.stringify(['setCurrentArticleOk']))"));

        // The web view shows the page once the page's call reaches the bridge.
        assertFalse(web.isShown());
        ((JsNotificationBridge) shadowOf(web).getJavascriptInterface("Android")).handleNotification("[\"setCurrentArticleOk\"]");
        SampleReader.settle(reader);
        assertTrue(web.isShown());
    }
}
