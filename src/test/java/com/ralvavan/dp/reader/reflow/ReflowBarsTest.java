/*
 * Opens the sample issue in the reader, turns on the reflow style for the Welcome section, and
 * checks the bar's title and its button. The reader opens what SampleIssue.copyTo places in the
 * rule's temporary folder, which JUnit deletes after the test.
 */
package com.ralvavan.dp.reader.reflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.SampleIssue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * Reflow in the reader: the reflow bar names the section read, and its reflow button leaves the
 * fixed pages (the reader closes once the popup's progress has run).
 */
@RunWith(RobolectricTestRunner.class)
public class ReflowBarsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reflowBarNamesTheSectionAndItsButtonLeavesThePages() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        ReflowManager reflow = reader.getReflowManager();

        reflow.setStyleTarget("Welcome");
        reflow.setStyleEnabled(true);
        TextSwitcher title = ReaderScreen.find(reader.getReaderView(), TextSwitcher.class);
        // The title shows the style target set just before enabling the style.
        assertEquals("Welcome", ((TextView) title.getCurrentView()).getText().toString());
        ViewGroup bar = (ViewGroup) title.getParent();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Child 1 of the bar is the reflow button; the reader finishes only after the main looper
        // has run for a second, not on the click itself.
        bar.getChildAt(1).performClick();
        assertFalse(reader.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(reader.isFinishing());
    }
}
