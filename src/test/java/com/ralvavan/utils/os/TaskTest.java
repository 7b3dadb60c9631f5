/*
 * Tests the Task base class with a task that upper-cases its data; the work runs on the given
 * executor, and postExecute or onCancelled arrives through the main looper, so each test idles the
 * looper before checking.
 */
package com.ralvavan.utils.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    private static class Upper extends Task<String, String> {
        String posted;
        boolean cancelledCalled;
        boolean worked;

        Upper(String data) {
            super(data);
        }

        @Override
        public String doInBackground() {
            worked = true;
            // _data holds the value passed to the constructor.
            return _data.toUpperCase();
        }

        @Override
        public void postExecute(String result) {
            posted = result;
        }

        @Override
        public void onCancelled() {
            cancelledCalled = true;
        }
    }

    @Test
    public void theResultOfTheWorkReachesPostExecuteOnTheMainThread() {
        Upper task = new Upper("page");
        task.executeOnExecutor(new CurrentThreadExecutor());
        // Right after execution the result hasn't reached postExecute yet; it arrives only when
        // the main looper is idled.
        assertNull(task.posted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PAGE", task.posted);
    }

    @Test
    public void aTaskCancelledBeforeItRunsDoesNoWorkAndGetsOnCancelled() {
        Upper task = new Upper("page");
        // Cancelling before execution skips doInBackground, so worked stays false, and onCancelled
        // is called in place of postExecute.
        task.cancel();
        task.executeOnExecutor(new CurrentThreadExecutor());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.cancelledCalled);
        assertNull(task.posted);
        assertTrue(!task.worked);
    }
}
