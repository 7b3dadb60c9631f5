/*
 * Opens ReflowWebViewActivity with an empty engine page and MailShare named as its custom share
 * class, then calls the web view's Android bridge as the page would. MailShare records what it was
 * handed in static fields, and the tests check those fields and whether the activity started
 * another screen.
 */
package com.ralvavan.dp.reader.reflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Reflow of an issue: the reflow view hands a share asked for by the reflow page to the app's own
 * share handler, and makes the default share only when that handler leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflowShareTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The app's share handler: takes the shares of the "mail" service only. */
    public static class MailShare implements ShareHandler {

        /**
         * Static because only the class name is passed to the activity; the test reads what the
         * handler saw from here.
         */
        static Activity activity;
        static String json;

        @Override
        public boolean handleShare(Activity activity, String shareService, String shareObjectAsJson) {
            MailShare.activity = activity;
            MailShare.json = shareObjectAsJson;
            // True only for mail; any other service is left to the default share.
            return shareService.equals("mail");
        }
    }

    private ReflowWebViewActivity open() throws Exception {
        File engine = folder.newFile("index.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReflowWebViewActivity.class)
                .putExtra("EngineType", 1)
                .putExtra("EnginePath", engine.getAbsolutePath())
                .putExtra("ExtraCustomShare", MailShare.class.getName());
        // Cleared before each start so a value left by an earlier test cannot satisfy assertSame.
        MailShare.activity = null;
        return Robolectric.buildActivity(ReflowWebViewActivity.class, intent).setup().get();
    }

    /** The reflow page calls the "Android" bridge of its web view. */
    private static void notifyFromPage(Activity reflow, String json) throws Exception {
        Object bridge = shadowOf(findWebView(reflow)).getJavascriptInterface("Android");
        // Looked up by reflection because the test holds the bridge only as an Object.
        Method handle = bridge.getClass().getMethod("handleReaderNotificationJSON", String.class);
        handle.invoke(bridge, json);
        // Idling runs any work the bridge posted to the main thread before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView findWebView(Activity reflow) {
        ViewGroup content = (ViewGroup) reflow.findViewById(android.R.id.content);
        // The web view is expected as the first child of the content view.
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void shareOfTheReflowPageGoesToTheAppsShareHandler() throws Exception {
        ReflowWebViewActivity reflow = open();

        notifyFromPage(reflow, "[\"share\", \"mail\", \"\", {\"subject\": \"Welcome\", \"body\": \"The sea\"}]");

        assertSame(reflow, MailShare.activity);
        // The share object reaches the handler as compact JSON, without the spaces the page sent.
        assertEquals("{\"subject\":\"Welcome\",\"body\":\"The sea\"}", MailShare.json);
        assertNull(shadowOf(reflow).getNextStartedActivity());
    }

    @Test
    public void shareTheHandlerLeavesIsMadeByTheDefaultShare() throws Exception {
        ReflowWebViewActivity reflow = open();

        notifyFromPage(reflow, "[\"share\", \"twitter\", \"\", {\"subject\": \"Welcome\", \"body\": \"The sea\"}]");

        assertSame(reflow, MailShare.activity);
        // The handler still saw the share, and since it returned false the default share started a
        // screen.
        Intent started = shadowOf(reflow).getNextStartedActivity();
        assertNotNull(started);
    }
}
