package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemView;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.sdk.SampleReader;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 7: the library from the home drawer shows, in its last read strip, the issue just read; the
 * strip's entry opens that issue again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LastReadTest {

    @Test
    public void libraryShowsTheIssueJustReadAndOpensItAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = AppStart.home();
        IssueScreens.redeem(home, "LIBRARY-0007");
        Activity detail = IssueScreens.detail(home, "Sample issue: the Roman roads");
        IssueScreens.tap(detail, "Issue detail download text");
        // Once downloaded, the issue opens in the reader; the user reads it and comes back.
        ActivityController<ReaderPrivateActivity> reader =
                Robolectric.buildActivity(ReaderPrivateActivity.class, SampleReader.nextReader(detail)).setup();
        AppStart.await(() -> reader.get().getReaderView() != null);
        reader.pause().stop().destroy();
        detail.finish();

        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> home.findViewById(R.id.library_lastread) != null
                && ReaderScreen.find(home.findViewById(R.id.library_lastread), LastReadItemView.class) != null);
        View lastRead = ReaderScreen.find(home.findViewById(R.id.library_lastread), LastReadItemView.class);
        assertEquals(home.getString(R.string.last_read_now), AppStart.texts(lastRead).get(0));

        lastRead.performClick();
        Intent again = SampleReader.nextReader(home);
        assertEquals("sample", again.getStringExtra("ExtraIssueID"));
    }
}
