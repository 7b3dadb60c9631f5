package com.ralvavan.afdptemplatenextgen.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.afdptemplatenextgen.library.LastReadTest;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ServerConnection;
import com.ralvavan.dp.connection.model.RemoteUserData;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 16: the library's sync hears the account's log in: a refused one keeps the reading history
 * (the library's last read strip), a log in changes to the account's own (none yet); the
 * account's records (three kept on the server) come a page at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SyncTest {

    @Test
    public void refusedLogInKeepsTheReadingHistoryALogInChangesIt() throws Exception {
        // A copy of the server's data whose account keeps three records of its reading history.
        File data = ServerConnection.copyOfData(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server-data-sync"));
        Path accounts = new File(data, "accounts.json").toPath();
        JsonObject account = JsonParser.parseString(Files.readString(accounts)).getAsJsonObject();
        account.getAsJsonObject("reader@example.org").add("items", JsonParser.parseString("{\"ReadingHistory\": {"
                + "\"sample\": {\"timestamp\": 1}, \"history-2\": {\"timestamp\": 2}, \"nature-1\": {\"timestamp\": 1700000000000}}}"));
        Files.writeString(accounts, account.toString());
        ContentServer server = ContentServer.start(data, 0);
        try {
            Activity home = AppStart.home(server);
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

            // Pages of two records: the first two, then the third.
            assertEquals(Arrays.asList("sample", "history-2"), records(home, 0, 2));
            assertEquals(Arrays.asList("nature-1"), records(home, 1, 2));
        } finally {
            server.stop();
        }
    }

    /** The keys of the account's reading history records on the page asked for. */
    private static List<String> records(Activity home, int page, int size) {
        List<String> keys = new ArrayList<>();
        boolean[] answered = {false};
        ConnectionHelper.getInstance(home).fetchRecords(RemoteUserData.RemoteUserDataKey.READING_HISTORY, page, size,
                (key, pageIndex, pageSize, status, error, items) -> {
                    for (RemoteUserData item : items) {
                        keys.add(item.getKey());
                    }
                    answered[0] = true;
                });
        AppStart.await(() -> answered[0]);
        return keys;
    }
}
