package com.ralvavan.dp.kioskwidgets.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.stubs.server.ContentServer;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push notifications (job 11), from a fresh install: the home asks whether to receive pushes, the
 * yes subscribes this install's push token to the server's titles, and then each push the push
 * service brings is shown (an alert opens the app; a new issue is also downloaded),
 * while a push missing its fields shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void subscribedInstallShowsEachPushAndDownloadsTheNewIssue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentServer server = AppStart.server();
        AppStart.home();

        // The home's push question: yes subscribes this install's token to the titles.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(app)).getToken();
        AppStart.await(() -> topicsOf(server, token).contains("\"history\"")
                && PushController.getInstance(app).isSubscribedToPush(app));

        // An alert: shown, and its notification opens the app at its launcher.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(app, new Intent().putExtra("aps", "{\"alert\":\"The Roman roads are out\"}"));
        Notification alert = shadowOf(notifications).getNotification(11721611);
        assertNotNull(alert);
        assertEquals("The Roman roads are out", shadowOf(alert).getContentText().toString());
        Intent opened = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(NextGenKioskSplashscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("extra_push_received", false));
        Activity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, opened).setup().get();
        assertEquals(NextGenKioskMainActivity.class, AppStart.next(splash).getClass());

        // A new issue of a title: shown on the content channel, and downloaded.
        push(app, new Intent().putExtra("aps", "{\"alert\":\"A new issue\",\"content-available\":1}")
                .putExtra("titleId", "history").putExtra("issueId", "sample"));
        assertNotNull(shadowOf(notifications).getNotification(11721612));
        // The download manager's key of the issue's content source (IssueController.getZaveId).
        String content = "_sample_sample-content";
        AppStart.await(() -> ZaveDownloadManager.getInstance(app).isDownloaded(content));
        // Its download's end leaves no notification without a title and text (the push has its own).
        AppStart.await(() -> shadowOf(notifications).getAllNotifications().stream()
                .noneMatch(notification -> (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0));
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            assertFalse(TextUtils.isEmpty(shadowOf(notification).getContentTitle()) && TextUtils.isEmpty(shadowOf(notification).getContentText()));
        }

        // A push without its fields: nothing more is shown.
        int shown = shadowOf(notifications).size();
        push(app, new Intent().putExtra("titleId", "history"));
        assertEquals(shown, shadowOf(notifications).size());
    }

    /** Hands a push (its data pairs as extras) to the push service, as it comes in. */
    private static void push(Application app, Intent data) {
        Robolectric.buildService(FirebaseMessagingService.class, data.setClass(app, FirebaseMessagingService.class))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The topics the server keeps for the device with this push token, or "" for none. */
    private static String topicsOf(ContentServer server, String token) {
        for (JsonObject device : server.getPushDevices().values()) {
            if (token.equals(device.get("token").getAsString())) {
                return device.get("topics").toString();
            }
        }
        return "";
    }
}
