package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemView;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.sdk.SampleReader;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 7: the library from the home drawer shows, in its last read strip, the issue just read; the
 * strip's entry opens that issue again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LastReadTest {

    @Test
    public void libraryShowsTheIssueJustReadAndOpensItAgain() throws Exception {
        Activity home = AppStart.home();
        IssueScreens.readAndClose(home, "LIBRARY-0007");

        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> lastRead(home) != null);
        View lastRead = lastRead(home);
        assertEquals(home.getString(R.string.last_read_now), AppStart.texts(lastRead).get(0));

        lastRead.performClick();
        Intent again = SampleReader.nextReader(home);
        assertEquals("sample", again.getStringExtra("ExtraIssueID"));
    }

    /** The last read strip's entry in the library, null while there is none. */
    public static View lastRead(Activity home) {
        View strip = home.findViewById(R.id.library_lastread);
        return strip == null ? null : ReaderScreen.find(strip, LastReadItemView.class);
    }
}
