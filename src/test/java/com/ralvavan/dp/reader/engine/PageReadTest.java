package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderStatsTracker;
import com.ralvavan.dp.reader.sdk.SampleReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Page reads: the page the reader shows reaches the stats tracker through the reader's global
 * listener, and the stats controller sends it to the vendor the issue declares (the sample issue
 * declares a Flurry key) once the reader has moved on to the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageReadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();


    @Test
    public void turnedPageIsSentAsRead() throws Exception {
        ReaderStatsTracker.reset();
        com.b.a.a_2.CALLS.clear();
        // The user has opted in to analytics and statistics.
        AnalyticsSettingsView.setTrackingEnabled(true);
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        SampleReader.settle(reader);

        // A swipe: the pager of the first article moves on to its second page.
        reader.getReaderView().getPagerArticles().getCurrentLayoutPager().getPager().moveToPage(1, true);
        long end = System.currentTimeMillis() + 5000;
        while (!com.b.a.a_2.CALLS.contains("page p1") && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            SampleReader.settle(reader);
        }
        assertEquals("p2", reader.getReaderView().getCurrentPage().getId());
        String calls = com.b.a.a_2.CALLS.toString();
        assertTrue(calls, calls.contains("start sample-flurry-key"));
        assertTrue(calls, com.b.a.a_2.CALLS.contains("page p1"));
    }
}
