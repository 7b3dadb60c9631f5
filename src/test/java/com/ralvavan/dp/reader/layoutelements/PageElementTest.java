package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.engine.SwipeTest;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import rusticisoftware.tincan.n;

/**
 * The elements of a page take the taps on them and run their actions through the reader: the
 * first page's tap zone goes to the second article, whose link opens the publisher's site, where
 * a quiz answered and submitted sends its statements (TinCan) to the learning record store of the
 * server's connect reply (also in an issue read after another), as a video played does, again
 * when played from its controls once its page is shown again. A link opened in the app shows its
 * page once loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PageElementTest {

    /** Taps the middle of the view, as a finger on the screen would. */
    public static void tap(ReaderActivity reader, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View window = reader.getWindow().getDecorView();
        SampleReader.tap(reader, (at[0] + view.getWidth() / 2f) / window.getWidth(), (at[1] + view.getHeight() / 2f) / window.getHeight());
    }

    @Test
    public void aTapZoneRunsItsAction() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(), "ELEMENT-0006");
        assertEquals("p1", reader.getReaderView().getCurrentPage().getId());

        tap(reader, reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("p1-more"));
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertEquals("p3", reader.getReaderView().getCurrentPage().getId());

        // There the link asks before it opens the publisher's site (in the device's browser).
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/sample"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(site, browser);
        tap(reader, reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("p3-link"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("External link", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleReader.idle();
        assertEquals(site.getData(), shadowOf(reader).getNextStartedActivity().getData());
    }

    @Test
    public void aLinkOpenedInTheAppShowsItsPageOnceLoadedUnderTheAddressTheSiteGivesIt() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LEWebViewFullScreenActivity.class)
                .putExtra(LEWebViewFullScreenActivity.linkExtraKey, "https://www.example.com/sample");
        LEWebViewFullScreenActivity screen = Robolectric.buildActivity(LEWebViewFullScreenActivity.class, link).setup().get();
        View window = screen.getWindow().getDecorView();
        assertTrue(ReaderScreen.find(window, ProgressBar.class) != null);

        // The page loads as the site's address for it, with a trailing slash.
        WebView page = ReflectionHelpers.getField(screen, "webView");
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "https://www.example.com/sample/", null);
        client.onPageFinished(page, "https://www.example.com/sample/");

        assertTrue(ReaderScreen.find(window, ProgressBar.class) == null);
        assertTrue(ReaderScreen.find(window, WebView.class) == page);
    }

    /** Goes from the first page to the quiz's, checks the right answer and submits the quiz. */
    private static Map<String, LayoutElement<?>> submitQuiz(ReaderActivity reader) {
        tap(reader, reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("p1-more"));
        Map<String, LayoutElement<?>> page = reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection();
        tap(reader, page.get("p3-quiz-north"));
        tap(reader, page.get("p3-quiz-submit"));
        return page;
    }

    @Test
    public void aSubmittedQuizAndAPlayedVideoSendTheirStatementsToTheLearningRecordStore() throws Exception {
        n.SAVED.clear();
        ContentServer server = ContentServer.start(SampleIssue.secondIssueData(RuntimeEnvironment.getApplication().getCacheDir(), "SECOND-0015"), 0);
        try {
            Activity home = AppStart.home(server);
            // An issue read first, its quiz submitted.
            submitQuiz(IssueScreens.read(home, "QUIZ-0015"));
            AppStart.await(() -> n.SAVED.size() == 3);

            // Another issue read next: the right answer checked, then its quiz submitted from its
            // zone sends its own statements.
            ReaderActivity reader = IssueScreens.read(home, "SECOND-0015", "The silk road");
            Map<String, LayoutElement<?>> page = submitQuiz(reader);
            AppStart.await(() -> n.SAVED.size() == 6);
            assertTrue(n.SAVED.get(3), n.SAVED.get(3).startsWith("http://localhost/lrs/ ") && n.SAVED.get(3).contains("launched"));
            // The question answered (sent as completed) with its score, then the quiz with its own.
            assertTrue(n.SAVED.get(4), n.SAVED.get(4).contains("\"response\":\"North Sea\"") && n.SAVED.get(4).contains("\"raw\":1,\"max\":1"));
            assertTrue(n.SAVED.get(5), n.SAVED.get(5).contains("\"raw\":10") && n.SAVED.get(5).contains("\"success\":true"));

            // A tap plays the video; once the device's player has it ready, its play is sent too.
            tap(reader, page.get("p3-video"));
            VideoView video = ReaderScreen.find(page.get("p3-video"), VideoView.class);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("sea.mp4"), new ShadowMediaPlayer.MediaInfo(4000, 0));
            MediaPlayer player = new MediaPlayer();
            player.setDataSource("sea.mp4");
            player.prepare();
            shadowOf(video).getOnPreparedListener().onPrepared(player);
            AppStart.await(() -> n.SAVED.size() == 7);
            assertTrue(n.SAVED.get(6), n.SAVED.get(6).contains("\"id\":\"http:\\/\\/localhost\\/sample\\/waves\"")
                    && n.SAVED.get(6).contains("play"));

            // The page left and shown again: the video is where it was left, and a tap on it shows
            // its controls, whose play plays it again.
            int[] text = new int[2];
            page.get("p3-text").getLocationOnScreen(text);
            SwipeTest.swipe(reader, 0.05f, 0.8f, text[1] + 10);
            SwipeTest.swipe(reader, 0.8f, 0.05f);
            assertEquals("p3", reader.getReaderView().getCurrentPage().getId());
            tap(reader, page.get("p3-video"));
            ReaderScreen.find(page.get("p3-video"), ImageButton.class).performClick();
            AppStart.await(() -> n.SAVED.size() == 8);
            assertTrue(n.SAVED.get(7), n.SAVED.get(7).contains("play"));
        } finally {
            server.stop();
        }
    }
}
