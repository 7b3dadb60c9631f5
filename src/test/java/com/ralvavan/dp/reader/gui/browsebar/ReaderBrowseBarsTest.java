package com.ralvavan.dp.reader.gui.browsebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.AdapterView;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadNavigationBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The browse bars of the reader on the sample issue: the table of contents and the spread bar
 * that the overlay of the reader builds from the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBrowseBarsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tableOfContentsListsTheArticlesAndOpensTheOneChosen() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));

        TocBrowseBar toc = ReaderScreen.find(reader, TocBrowseBar.class);
        assertNotNull(toc);
        AdapterView<?> entries = ReaderScreen.find(toc, AdapterView.class);
        assertEquals(2, entries.getAdapter().getCount());

        // "Read more" is the second article.
        entries.performItemClick(null, 1, 1);
        ReaderScreen.idle();
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
    }

    @Test
    public void spreadBarRunsOverEveryPageAndTurnsToThePageLetGoOn() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        // A tap on the page shows the bars.
        reader.onPageTapped();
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
