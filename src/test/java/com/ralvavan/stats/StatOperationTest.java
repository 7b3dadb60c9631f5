/*
 * Tests drive StatsController and the stat operations directly, observing what is sent through two
 * static recorded lists, com.b.a.a_2.CALLS and the Tracker's SENT hits, which setUp clears. The
 * run helper posts one StatsTask to a new TasksManager, listens for its completion or exception
 * and polls the main looper until one arrives, rethrowing a failure. waitFor polls a condition the
 * same way for controller tests, whose work has no listener. StatsController.enabled is static, so
 * setUp sets it to true and the opt-out test restores it.
 */
package com.ralvavan.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.dp.reader.model.stats.KeyedStatsEvent;
import com.ralvavan.dp.reader.model.stats.NamedStatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.TasksManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reading statistics: the reader's stats controller turns each page read into a stat operation of
 * the vendors set for the issue (their factories come from the settings), run by a tasks manager,
 * which hands the page view to the vendor; nothing is sent when the user has opted out.
 */
@RunWith(RobolectricTestRunner.class)
public class StatOperationTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The user has opted in (the app applies the stored choice at start).
        StatsController.enabled = true;
        // Both recorders are static lists, so entries from earlier tests would otherwise satisfy
        // or break the assertions.
        com.b.a.a_2.CALLS.clear();
        com.google.android.gms.analytics.Tracker.SENT.clear();
    }

    private static StatsPayload pageRead() {
        StatsPayload payload = new StatsPayload();
        payload.setType(StatsEventType.READ);
        payload.setTitle("Rome");
        payload.setPageKey("3-2-14");
        // With title Rome and page key 3-2-14, this template gives "Rome/chapter 3/page 14" in the
        // assertions: %t takes the title, and %a and %o take the first and third parts of the key.
        payload.setTemplate("%t/chapter %a/page %o");
        return payload;
    }

    private Boolean run(StatsTask task) throws Exception {
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        GenericEvent<Boolean> completed = new GenericEvent<Boolean>() {
            @Override
            public void performed(Object sender, EventArgs<Boolean> args) {
                result.set(args.getValue());
            }
        };
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        GenericEvent<Exception> failed = new GenericEvent<Exception>() {
            @Override
            public void performed(Object sender, EventArgs<Exception> args) {
                failure.set(args.getValue());
            }
        };
        task.addWeakCompleteListener(completed);
        task.addWeakExceptionListener(failed);
        // The loop below waits for up to 5 s, so a null return means that neither event fired in
        // time.
        new TasksManager().post(task);
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exception reported by the operation is rethrown so the test fails with its cause.
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageReadInTheReaderReachesFlurryWhenItsNextPageIsRead() throws Exception {
        // Released first so that getInstance builds a new controller; CALLS is cleared again
        // because releasing a previous controller can record calls.
        StatsController.release();
        com.b.a.a_2.CALLS.clear();
        StatsController stats = StatsController.getInstance(context);
        stats.setStatSource("issue-1", new KeyedStatsEvent("flurry-key", "page"));

        stats.trackPageRead("3-2-14", "%t/chapter %a/page %o", "Rome");
        // Only the first page is recorded afterward: a page read is sent when the next one is
        // tracked, so 3-2-15 stays held.
        stats.trackPageRead("3-2-15", "%t/chapter %a/page %o", "Rome");

        waitFor(() -> com.b.a.a_2.CALLS.contains("page Rome/chapter 3/page 14"), 5000);
        assertTrue(com.b.a.a_2.CALLS.toString(), com.b.a.a_2.CALLS.contains("start flurry-key"));
        assertTrue(com.b.a.a_2.CALLS.toString(), com.b.a.a_2.CALLS.contains("page Rome/chapter 3/page 14"));
        assertFalse(com.b.a.a_2.CALLS.toString(), com.b.a.a_2.CALLS.contains("page Rome/chapter 3/page 15"));

        // Released (the reader closed), the page read last goes out in its session, which ends.
        StatsController.release();
        waitFor(() -> com.b.a.a_2.CALLS.contains("end"), 5000);
        // The held page 15 and then end must be the last two recorded calls.
        assertEquals(Arrays.asList("page Rome/chapter 3/page 15", "end"),
                com.b.a.a_2.CALLS.subList(com.b.a.a_2.CALLS.size() - 2, com.b.a.a_2.CALLS.size()));
    }

    @Test
    public void optedOutReaderSendsNoStats() throws Exception {
        StatsController.release();
        com.b.a.a_2.CALLS.clear();
        StatsController stats = StatsController.getInstance(context);
        stats.setStatSource("issue-1", new KeyedStatsEvent("flurry-key", "page"));
        // Disabled after the source is set, so only the tracking calls see the opt-out.
        StatsController.enabled = false;
        try {
            stats.trackPageRead("3-2-14", "%t/chapter %a/page %o", "Rome");
            stats.trackPageRead("3-2-15", "%t/chapter %a/page %o", "Rome");
            // The condition is never true, so this only gives queued work 300 ms to run before the
            // check that nothing was recorded.
            waitFor(() -> false, 300);
        } finally {
            // Restored so that later tests run opted in, even if tracking throws.
            StatsController.enabled = true;
        }
        assertTrue(com.b.a.a_2.CALLS.toString(), com.b.a.a_2.CALLS.isEmpty());
    }

    @Test
    public void flurryOperationWithoutAnEventRecordsNothingAndSucceeds() throws Exception {
        // With a null event, the operation completes with TRUE and records no call.
        StatsTask task = new FlurryAnalyticsStatOperation(context, pageRead(), 5, null);

        assertEquals(Boolean.TRUE, run(task));
        assertTrue(com.b.a.a_2.CALLS.toString(), com.b.a.a_2.CALLS.isEmpty());
    }

    @Test
    public void pageReadReachesGoogleAnalyticsAsAScreenView() throws Exception {
        StatsTask task = new GoogleAnalyticsStatOperation(context, pageRead(), 4, new NamedStatsEvent("UA-1", "page"));

        assertEquals(Boolean.TRUE, run(task));
        assertEquals(1, com.google.android.gms.analytics.Tracker.SENT.size());
        String hit = com.google.android.gms.analytics.Tracker.SENT.get(0);
        // The hit starts with the tracking id and a space, and carries the screen name as cd and
        // the hit type as t=screenview.
        assertTrue(hit, hit.startsWith("UA-1 ") && hit.contains("&cd=Rome/chapter 3/page 14") && hit.contains("&t=screenview"));
    }

    @Test
    public void urlStatIsSentWithTheUserPutInItsTemplate() {
        StatsPayload payload = pageRead();
        payload.setReferrer("reader-7");
        // The template's &amp; must come out as a plain &, and %u takes the referrer.
        payload.setTemplate("http://stats.example/hit?u=%u&amp;p=3");

        URLBasedStatOperation task = new URLBasedStatOperation(context, payload, 7, new KeyedStatsEvent("key", "page"));

        // "reader-7" replaces %u, giving the expected URL.
        assertEquals("http://stats.example/hit?u=reader-7&p=3", task.getUrl());
    }
}
