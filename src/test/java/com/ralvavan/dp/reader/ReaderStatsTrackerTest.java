package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.stats.KeyedStatsEvent;
import com.ralvavan.dp.reader.sdk.SampleReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Reading statistics: the tracker the reader starts with the document hands what happens in the
 * issue to the stats controller, which sends it to the vendor set for the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderStatsTrackerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pictureOpenedFullScreenIsSentUnderItsStatName() throws Exception {
        ReaderStatsTracker.reset();
        com.b.a.a_2.CALLS.clear();
        File issue = folder.newFolder();
        ReaderActivity reader = SampleReader.open(issue);
        // The user has opted in to analytics and statistics.
        AnalyticsSettingsView.setTrackingEnabled(true);
        // The tracker of a reader closed before (reset, as the reader's end does) sends no more.
        ReaderStatsTracker.reset();
        ReaderStatsTracker.getInstance(reader.getReaderView(), reader.getDocument(), "sample")
                .trackStat(new KeyedStatsEvent("flurry-key", "page"));

        LEImageDescription photo = new LEImageDescription();
        photo.setIdentifier("p2-photo");
        photo.setKind("sea-photo");
        photo.setMainSource(new FileSource(Constants.FileSourceType.File, "images/photo.png",
                new File(issue, "images/photo.png").getAbsolutePath()));
        LEImage image = new LEImage(reader);
        image.setLayoutElementDescription(photo);
        image.openFullscreen();

        long end = System.currentTimeMillis() + 5000;
        while (!(com.b.a.a_2.CALLS.toString().contains("imageFullscreen") && com.b.a.a_2.CALLS.toString().contains("start flurry-key"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            SampleReader.idle();
        }
        String calls = com.b.a.a_2.CALLS.toString();
        assertTrue(calls, calls.contains("start flurry-key"));
        assertTrue(calls, calls.contains("label=sea-photo") && calls.contains("action=imageFullscreen"));
        assertEquals(calls, calls.indexOf("action=imageFullscreen"), calls.lastIndexOf("action=imageFullscreen"));
    }
}
