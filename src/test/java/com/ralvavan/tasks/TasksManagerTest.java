/*
 * Tests the task manager through its proxy on the Robolectric main looper. setUp gives the proxy a
 * notification view, and each test builds gated tasks that carry a TaskInfo in their tag map and
 * posts them serially. waitFor polls while idling the looper, so that progress and result
 * callbacks posted to the main thread get delivered. Notifications are read back from the shadow
 * NotificationManager by task id, so each stage of a task's life can be checked in its
 * notification.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Download tasks: the application's task manager runs them one at a time, shows each in a
 * notification with its progress, and the notification's cancel action cancels the task once the
 * user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksManagerTest {

    private Context context;
    private TasksManagerProxy proxy;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The view set here builds the notifications that notificationOf later reads back, using
        // the platform download icon.
        proxy = TasksManagerProxy.getInstance(context);
        proxy.setNotifView(new TasksManagerNotifView(context, android.R.drawable.stat_sys_download, "Downloads", "Downloading", null));
    }

    /** A task that publishes 50 %, then waits for the gate (or a cancel) and returns "done". */
    static class GatedTask extends Task<String, SimpleProgress, String> {
        /**
         * The gate holds process in its loop until a test counts it down; with a count of one, a
         * single countDown releases it.
         */
        final CountDownLatch gate = new CountDownLatch(1);

        GatedTask() {
            super("param");
        }

        @Override
        protected String process(String param) {
            publishProgress(new SimpleProgress("Downloading", "", 50));
            try {
                // Polls every 10 ms so a cancel is seen within about one poll even if the gate
                // never opens; await returns true once the gate is open, which ends the loop.
                while (!gate.await(10, TimeUnit.MILLISECONDS) && !isCancelled()) {
                    // waits
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the runner can still see the interruption; the
                // task then returns "done" as if it had been released.
                Thread.currentThread().interrupt();
            }
            return "done";
        }
    }

    /**
     * The notification titles and texts the tests check come from this info, stored under
     * TaskInfo's class name in the tag map: progressing titled "Issue 1", success with the given
     * title and "Ready to read", cancel with "Cancelled".
     */
    private static GatedTask taskWithInfo(String successTitle) {
        GatedTask task = new GatedTask();
        TaskInfo info = new TaskInfo();
        info.setProgressing("Issue 1", "Downloading issue 1", null);
        info.setSuccess(successTitle, "Ready to read", null, null, successTitle, "Kiosk");
        info.setCancel("Issue 1", "Cancelled", null);
        HashMap<String, Object> tags = new HashMap<String, Object>();
        tags.put(TaskInfo.class.getName(), info);
        task.setTag(tags);
        return task;
    }

    /**
     * Checks the condition, then sleeps 5 ms and idles the main looper, repeating for up to 5 s;
     * the sleep lets the background work advance, and the idle runs what it posted back to the
     * main thread.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Notification notificationOf(Task<?, ?, ?> task) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the task's id as an int, so each task's notification is
        // kept apart from the others.
        return shadowOf(manager).getNotification(task.getId().intValue());
    }

    private static String titleOf(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void serialTasksRunInTurnAndEndWithTheirSuccessNotification() throws Exception {
        final GatedTask first = taskWithInfo("Issue 1");
        final GatedTask second = taskWithInfo("Issue 2");

        proxy.postSerial(first);
        proxy.postSerial(second);
        // Non-null progress means the first task has published its 50 % and is waiting at its
        // gate.
        waitFor(() -> first.getCurrentProgress() != null);

        Notification progress = notificationOf(first);
        assertNotNull(progress);
        assertEquals("Issue 1", titleOf(progress));
        assertEquals(50, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        // The second task is still PENDING, because serial posting starts it only after the first
        // one ends.
        assertEquals(AsyncTask.Status.PENDING, second.getStatus());

        first.gate.countDown();
        // Opening the first gate lets that task finish; once the second task publishes progress,
        // the queue has moved on, and the first notification shows its success text.
        waitFor(() -> second.getCurrentProgress() != null);
        assertEquals("Issue 1", titleOf(notificationOf(first)));
        assertEquals("Ready to read", String.valueOf(notificationOf(first).extras.getCharSequence(Notification.EXTRA_TEXT)));

        second.gate.countDown();
        // The tasks iterator is empty once both tasks have ended.
        waitFor(() -> !proxy.getTasks().hasNext());
    }

    @Test
    public void cancelActionOfTheNotificationCancelsTheTaskOnceConfirmed() throws Exception {
        final GatedTask task = taskWithInfo("Issue 1");
        proxy.postSerial(task);
        waitFor(() -> task.getCurrentProgress() != null);

        // The first action of the progress notification is the cancel action; its saved intent
        // starts CancelTaskActivity, and clicking the positive button of that activity's dialog
        // confirms the cancel.
        Notification.Action cancel = notificationOf(task).actions[0];
        Intent intent = shadowOf(cancel.actionIntent).getSavedIntent();
        Robolectric.buildActivity(CancelTaskActivity.class, intent).create();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the confirmed cancel, isCancelled lets process leave its wait loop, the task
        // leaves the manager's list, and its notification switches to the cancel text.
        waitFor(() -> !proxy.getTasks().hasNext());
        assertTrue(task.isCancelled());
        assertEquals("Cancelled", String.valueOf(notificationOf(task).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
