package com.ralvavan.afdptemplatemodule.utils.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import es.rba.historianationalgeographic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Deep links (job 12): a link in the app's scheme handed to the launcher when the app starts
 * afresh with the session an earlier run kept opens the store's detail of its item; the same start
 * without a link opens the home; links to a title, to an issue the store lacks, to the library and a
 * malformed one (told, then the home).
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleDeepLinkTest {

    /** The session an earlier run of the app kept: its connect to the server, as that run made it. */
    @Before
    public void keepASessionFromAnEarlierRun() throws Exception {
        AppStart.server();
        ConnectionHelper connection = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
        final boolean[] loaded = {false};
        connection.loadConfig(null, flag -> loaded[0] = flag);
        AppStart.await(() -> loaded[0]);
        final boolean[] connected = {false};
        connection.registerAppInstall(error -> connected[0] = true);
        AppStart.await(() -> connected[0]);
        assertTrue(connection.isRemoteAvailable());
    }

    @Test
    public void issueLinkOnAColdStartOpensTheIssueDetail() {
        Intent detail = launch("issue/sample").getNextStartedActivity();

        assertEquals(NextGenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sample", detail.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Issue.class, detail.getSerializableExtra("EXTRA_ITEM_CLASS"));
    }

    @Test
    public void aStartWithoutALinkThenTitleUnknownAndMalformedLinks() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent home = start(launcher).getNextStartedActivity();
        assertEquals(NextGenKioskMainActivity.class.getName(), home.getComponent().getClassName());

        Intent title = launch("title/history").getNextStartedActivity();
        assertEquals("history", title.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Title.class, title.getSerializableExtra("EXTRA_ITEM_CLASS"));

        // An issue the store does not have: its detail opens, asks the server and shows no issue.
        Intent unknown = launch("issue/nowhere").getNextStartedActivity();
        assertEquals("nowhere", unknown.getStringExtra("EXTRA_ITEM_ID"));
        Activity detail = Robolectric.buildActivity(NextGenDetailActivity.class, unknown).setup().get();
        View screen = detail.findViewById(R.id.issue_detail_view);
        AppStart.await(() -> screen.findViewById(R.id.sk_progressBar_container) != null
                && !screen.findViewById(R.id.sk_progressBar_container).isShown());
        assertNull(screen.findViewById(R.id.sk_issue_titletext));

        Intent library = launch("library").getNextStartedActivity();
        assertEquals(NextGenKioskMainActivity.class.getName(), library.getComponent().getClassName());
        assertTrue(library.getBooleanExtra("INTENT_GO_TO_LIBRARY_KEY", false));

        // An issue link without its issue: the user is told the link is malformed, and after OK
        // is on the home.
        org.robolectric.shadows.ShadowActivity malformed = launch("issue");
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.deep_link_malformed_url_label),
                shadowOf(told).getMessage().toString());
        told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.await(() -> malformed.peekNextStartedActivity() != null);
        assertEquals(NextGenKioskMainActivity.class.getName(), malformed.getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the launcher with the link (app scheme, then the rest). */
    private static org.robolectric.shadows.ShadowActivity launch(String rest) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.setData(Uri.parse(context.getString(R.string.afsmt_app_scheme) + "://" + rest));
        return start(launch);
    }

    /** Starts the launcher with the intent and waits until it opens a screen or tells the user. */
    private static org.robolectric.shadows.ShadowActivity start(Intent launch) {
        ShadowDialog.reset();
        org.robolectric.shadows.ShadowActivity splash = shadowOf(
                Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, launch).setup().get());
        AppStart.await(() -> splash.peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        return splash;
    }
}
