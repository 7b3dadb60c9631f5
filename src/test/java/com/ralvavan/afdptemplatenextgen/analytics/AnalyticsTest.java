package com.ralvavan.afdptemplatenextgen.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.adjust.sdk.Adjust;
import com.localytics.android.Localytics;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.ReaderOptions;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.sdk.SampleReader;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 15 from the home: opted out (as installed), no vendor session starts and nothing is sent;
 * opted in from the settings' analytics row, a download from the detail and the read it opens send
 * each store event once (the home's spotlight of the issue, which sees it readable, opens it too), the reader sends its page reads to the issue's stats vendor (Flurry) and is given
 * the learning record store (TinCan) of the server's connect reply; closing it sends the page
 * read last inside its session, which then ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AnalyticsTest {

    @Test
    public void optedInFromSettingsADownloadAndReadAreSentOnceWithTheirStatsAndLrs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Adjust.CALLS.clear();
        Localytics.CALLS.clear();
        org.piwik.sdk.e.TRACKED.clear();
        com.b.a.a_2.CALLS.clear();
        Activity home = AppStart.home();
        IssueScreens.redeem(home, "ANALYTICS-0015");
        assertTrue(Adjust.CALLS.isEmpty());
        assertTrue(Localytics.CALLS.isEmpty());
        assertTrue(org.piwik.sdk.e.TRACKED.isEmpty());

        IssueScreens.drawer(home, "Settings");
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        AppStart.await(() -> settings.findViewById(R.id.checkBoxAnalytics) != null);
        settings.findViewById(R.id.checkBoxAnalytics).performClick();

        // Downloaded from the detail, the issue opens in the reader.
        Activity detail = IssueScreens.detail(home, "Sample issue: the Roman roads");
        IssueScreens.tap(detail, "Issue detail download text");
        ActivityController<ReaderPrivateActivity> opened = Robolectric.buildActivity(ReaderPrivateActivity.class, SampleReader.nextReader(detail)).setup();
        ReaderPrivateActivity reader = opened.get();
        AppStart.await(() -> reader.getReaderView() != null);
        for (String action : new String[] {"ks_download,", "ks_download_success,", "ks_read, e_n=detailview"}) {
            assertEquals(action, 1, count(org.piwik.sdk.e.TRACKED, "e_a=" + action));
        }
        assertFalse(Adjust.CALLS.isEmpty());
        assertTrue(Localytics.CALLS.toString(), Localytics.CALLS.get(0).startsWith("autoIntegrate"));
        assertEquals("http://localhost/lrs/", ReaderOptions.getInstance().getQuizzModel().getLrsEndpoint());

        // A page turned is sent as read under the issue's stats key.
        SampleReader.settle(reader);
        reader.getReaderView().getPagerArticles().getCurrentLayoutPager().getPager().moveToPage(1, true);
        SampleReader.settle(reader);
        assertTrue(com.b.a.a_2.CALLS.toString(), com.b.a.a_2.CALLS.contains("start sample-flurry-key")
                && com.b.a.a_2.CALLS.contains("page p1"));

        // Closing the reader sends the page read last, inside its session, which then ends.
        opened.pause().stop().destroy();
        AppStart.await(() -> lastCalls(2).equals(Arrays.asList("page p2", "end")));
        assertEquals(Arrays.asList("page p1", "page p2", "end"), lastCalls(3));
    }

    private static List<String> lastCalls(int count) {
        List<String> calls = new ArrayList<>(com.b.a.a_2.CALLS);
        return calls.subList(Math.max(calls.size() - count, 0), calls.size());
    }

    private static int count(List<String> hits, String part) {
        int count = 0;
        for (String hit : hits) {
            count += hit.contains(part) ? 1 : 0;
        }
        return count;
    }
}
