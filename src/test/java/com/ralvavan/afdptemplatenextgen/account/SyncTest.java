package com.ralvavan.afdptemplatenextgen.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.afdptemplatenextgen.library.LastReadTest;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 16: the library's sync hears the account's log in: a refused one keeps the reading history
 * (the library's last read strip), a log in changes to the account's own (none yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SyncTest {

    @Test
    public void refusedLogInKeepsTheReadingHistoryALogInChangesIt() throws Exception {
        Activity home = AppStart.home();
        IssueScreens.readAndClose(home, "SYNC-0016");
        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> LastReadTest.lastRead(home) != null);

        Dialog refused = AccountTest.logInPage(home, "reader@example.org", "wrong");
        refused.findViewById(R.id.loginBtn).performClick();
        AppStart.await(() -> ((TextView) refused.findViewById(R.id.loginView).findViewById(R.id.message)).length() > 0);
        refused.dismiss();
        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> LastReadTest.lastRead(home) != null);
        assertEquals(home.getString(R.string.last_read_now), AppStart.texts(LastReadTest.lastRead(home)).get(0));

        AccountTest.logIn(home, "reader@example.org", "kiosk-reader");
        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> AppStart.texts(home.findViewById(R.id.library_lastread)).isEmpty());
    }
}
