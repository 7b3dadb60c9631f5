package com.ralvavan.dp.kioskwidgets.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.KioskServer;
import com.ralvavan.dp.kioskwidgets.KioskTestApplication;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Push notifications (job 11): a push that the push service brings reaches the push controller,
 * which shows it and opens the app on the push's issue; subscribing asks the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApplication.class)
public class PushNotificationTest {

    /** The launcher activity a notification opens. */
    public static class Launcher extends Activity {
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As the application sets the push controller up (TemplateApplication.initKioskComponents).
        PushController2.appTitle = app.getString(R.string.afsmt_app_name);
        PushController2.largeIconRes = R.drawable.ic_notification;
        PushController2.smallIconRes = R.drawable.ic_notification_small;
        PushController2.launcherClass = Launcher.class;
    }

    @Test
    public void pushFromThePushServiceIsShownAndOpensTheLauncherOnItsIssue() {
        // A subscription made on an earlier run.
        app.getSharedPreferences("KioskWidgetPushControllerSharedPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("isSubscribedToPush", true).commit();
        new PushController(app);
        Intent push = new Intent(app, FirebaseMessagingService.class)
                .putExtra("aps", "{\"alert\":\"The Roman roads are out\"}")
                .putExtra("titleId", "history")
                .putExtra("issueId", "sample");

        Intent earlier = new Intent(app, FirebaseMessagingService.class)
                .putExtra("aps", "{\"alert\":\"Welcome\"}");

        Robolectric.buildService(FirebaseMessagingService.class, earlier).create().startCommand(0, 1);
        Robolectric.buildService(FirebaseMessagingService.class, push).create().startCommand(0, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Both alerts stack in one notification, titled with their count, the latest first.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(11721611);
        assertNotNull(shown);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("2 new alerts", shadowOf(shown).getContentTitle().toString());
        assertEquals("The Roman roads are out", shadowOf(shown).getContentText().toString());
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("extra_push_received", false));
        assertEquals("history", opened.getStringExtra("extra_push_title"));
        assertEquals("sample", opened.getStringExtra("extra_push_issue"));
    }

    @Test
    public void subscribingWithoutAPushTokenIsRefusedAndLeavesTheDeviceUnsubscribed() throws Exception {
        ContentServer server = KioskServer.start();
        PushController controller = new PushController(app);
        AtomicReference<ConnectionError> refused = new AtomicReference<>();

        controller.subscribe(new PushController.SubscribeCallback() {
            @Override
            public void onSuccess() {
                refused.set(ConnectionError.noError);
            }

            @Override
            public void onError(ConnectionError error) {
                refused.set(error);
            }
        });
        KioskServer.await(() -> refused.get() != null);

        // The device has no push token here, so the server lacks the field it needs.
        assertTrue(server.getOperations().contains("notification/subscribe"));
        assertEquals(ConnectionError.ErrorCode.MissingFieldsError, refused.get().getErrorCode());
        assertFalse(controller.isSubscribedToPush(app));
    }
}
