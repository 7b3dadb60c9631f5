package com.ralvavan.dp.reader.gui.browsebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.SeekBar;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadNavigationBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The spread bar that the overlay of the reader builds from the sample issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBrowseBarsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void spreadBarRunsOverEveryPageAndTurnsToThePageLetGoOn() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        // A tap on the page shows the bars.
        SampleReader.tap(reader, 0.5f, 0.5f);
        ReaderScreen.idle();

        SpreadNavigationBar bar = ReaderScreen.find(reader, SpreadNavigationBar.class);
        assertNotNull(bar);
        SeekBar pages = ReaderScreen.find(bar, SeekBar.class);
        // Three pages: the cursor goes from 0 to 2.
        assertEquals(2, pages.getMax());

        pages.setProgress(2);
        bar.onStopTrackingTouch(pages);
        ReaderScreen.idle();
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(0, reader.getReaderView().getCurrentPageIndex());
    }
}
