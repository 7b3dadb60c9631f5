package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.TestNextGenApplication;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsListView;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7's favourites: the titles a user follows (settings, push by title) are kept, each one,
 * when several are switched on one after the other.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void titlesSwitchedOnOneAfterTheOtherAreAllKept() throws Exception {
        Activity home = AppStart.home();
        ContentServer server = AppStart.server();
        RecyclerView titles = pushTitles(home);
        ((NextGenPushSettingsListView) titles.getParent().getParent()).findViewById(R.id.gnl_push_settings_view)
                .findViewById(R.id.title_push_control).performClick();
        AppStart.await(() -> PushController.getInstance(home).isSubscribedToPush(home));
        // History, then Nature.
        titleSwitch(titles, 0).performClick();
        AppStart.await(() -> topics(server, home).contains("\"history\""));
        TestNextGenApplication.finishRequests();
        titleSwitch(titles, 1).performClick();
        AppStart.await(() -> topics(server, home).contains("\"nature\""));
        TestNextGenApplication.finishRequests();

        // Both are followed on the server, and shown so when the settings open again.
        assertTrue(topics(server, home), topics(server, home).contains("\"history\""));
        RecyclerView again = pushTitles(home);
        assertTrue(titleSwitch(again, 0).isChecked());
        assertTrue(titleSwitch(again, 1).isChecked());
    }

    /** The topics that the server keeps for this install's push token. */
    private static String topics(ContentServer server, Context context) {
        String token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(context)).getToken();
        for (JsonObject device : server.getPushDevices().values()) {
            if (token.equals(device.get("token").getAsString())) {
                return device.get("topics").toString();
            }
        }
        return "";
    }

    /** Opens the settings from the home's drawer and returns its push row's list of titles, once loaded. */
    private static RecyclerView pushTitles(Activity home) {
        IssueScreens.drawer(home, "Settings");
        Activity settings = AppStart.next(home);
        AppStart.await(() -> ReaderScreen.find(settings.getWindow().getDecorView(), NextGenPushSettingsListView.class) != null);
        RecyclerView titles = ReaderScreen.find(settings.getWindow().getDecorView(), NextGenPushSettingsListView.class)
                .findViewById(R.id.recycler_view);
        AppStart.await(() -> titles.getAdapter().getItemCount() == 2 && titles.getChildCount() == 2);
        return titles;
    }

    private static CompoundButton titleSwitch(RecyclerView titles, int row) {
        return titles.getChildAt(row).findViewById(R.id.title_push_control);
    }
}
