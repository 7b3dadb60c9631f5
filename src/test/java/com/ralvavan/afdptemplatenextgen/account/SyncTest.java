package com.ralvavan.afdptemplatenextgen.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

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
 * Job 16: the library's sync hears the account's log in: a refused one keeps the reading history
 * (the library's last read strip), a log in changes to the account's own (none yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SyncTest {

    @Test
    public void refusedLogInKeepsTheReadingHistoryALogInChangesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = AppStart.home();
        IssueScreens.redeem(home, "SYNC-0016");
        Activity detail = IssueScreens.detail(home, "Sample issue: the Roman roads");
        IssueScreens.tap(detail, "Issue detail download text");
        ActivityController<ReaderPrivateActivity> reader =
                Robolectric.buildActivity(ReaderPrivateActivity.class, SampleReader.nextReader(detail)).setup();
        AppStart.await(() -> reader.get().getReaderView() != null);
        reader.pause().stop().destroy();
        detail.finish();
        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> lastRead(home) != null);

        Dialog refused = AccountTest.logInPage(home, "reader@example.org", "wrong");
        refused.findViewById(R.id.loginBtn).performClick();
        AppStart.await(() -> ((TextView) refused.findViewById(R.id.loginView).findViewById(R.id.message)).length() > 0);
        refused.dismiss();
        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> lastRead(home) != null);
        assertEquals(home.getString(R.string.last_read_now), AppStart.texts(lastRead(home)).get(0));

        AccountTest.logIn(home, "reader@example.org", "kiosk-reader");
        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> AppStart.texts(home.findViewById(R.id.library_lastread)).isEmpty());
    }

    private static View lastRead(Activity home) {
        View strip = home.findViewById(R.id.library_lastread);
        return strip == null ? null : ReaderScreen.find(strip, LastReadItemView.class);
    }
}
