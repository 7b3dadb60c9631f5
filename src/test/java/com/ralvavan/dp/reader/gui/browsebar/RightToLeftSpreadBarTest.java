/*
 * Drives the bar that BrowseBar.create builds from the sample issue, through a listener that
 * reports three pages and records only the pages tapped. Releasing the SeekBar cursor at 0 must
 * report the last page. Setting the current page to 0 must put the cursor at the far end.
 * Together, these check both directions of the mapping between page and cursor.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.utils.DisplayStateType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The spread bar of a right-to-left issue: its cursor runs from the last page to the first, so the
 * page let go on and the page shown are counted from the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class RightToLeftSpreadBarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity reader;
    private AVEDocument document;
    /**
     * Filled by the listener's onPageTapped in call order. The test expects exactly one entry.
     */
    private final List<Integer> pagesTapped = new ArrayList<Integer>();

    /** The reader's side of the bar: three pages, the first one shown. */
    private final BrowseBar.BrowseBarListener pages = new BrowseBar.BrowseBarListener() {
        // The page count fixes the range of the mapping: with 3 pages, cursor positions run from 0
        // to 2.
        public int getPageCount() {
            return 3;
        }

        public int getCurrentPage() {
            return 0;
        }

        public List<String> getPageIds() {
            return Arrays.asList("p1", "p2", "p3");
        }

        public String getArticleId() {
            return null;
        }

        // Pages, sizes, bitmaps and titles all come back null, so the path under test must work
        // without them.
        public Page getPage(int page, int side) {
            return null;
        }

        public Constants.Size getPageSize(int page, int maxHeight) {
            return null;
        }

        public Bitmap getPageBitmap(int pageNumber, int maxHeight) {
            return null;
        }

        public Bitmap getPageThumbnail(int pageNumber, float maxThumbSize) {
            return null;
        }

        public void onPageChanged(int pageNumber) {
        }

        public void onPageTapped(int pageNumber) {
            pagesTapped.add(pageNumber);
        }

        public void onSearchResult(SearchResult pSearchResult) {
        }

        public void onLocationSelected(Location2 pLocation, boolean pForceReload) {
        }

        public void onDisplayStateChanged(DisplayStateType pStateType) {
        }

        public void onActionsRequested(View pView, int pPageIndex, Collection<AveActionDescription> pActionDescriptions) {
        }

        public String getPageTitle(int pageIndex) {
            return null;
        }

        public void onButtonClick(View button, int buttonId, Object data) {
        }
    };

    /**
     * A bare Activity serves as the reader. The document comes from a fresh copy of the sample
     * issue in the temporary folder.
     */
    @Before
    public void setUp() throws Exception {
        reader = Robolectric.buildActivity(Activity.class).setup().get();
        document = SampleIssue.load(reader, SampleIssue.copyTo(folder.getRoot()));
    }

    /**
     * Depth-first search for the first SeekBar in the bar's view tree, returning null when there
     * is none. A null result would fail the test with a NullPointerException at the first cursor
     * call.
     */
    private static SeekBar seekBar(View root) {
        if (root instanceof SeekBar) {
            return (SeekBar) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                SeekBar found = seekBar(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rightToLeftSpreadBarCountsThePagesFromTheOtherEnd() {
        // The third argument is true here, and the result is cast to SpreadNavigationBar below, so
        // this call must return that type.
        BrowseBar bar = BrowseBar.create(reader, document, true);
        bar.setBrowseBarListener(pages);

        SeekBar cursor = seekBar(bar);
        // With 3 pages, releasing the cursor at progress 0 reports page 3 - 1 - 0 = 2, the last
        // page.
        cursor.setProgress(0);
        ((SpreadNavigationBar) bar).onStopTrackingTouch(cursor);
        // This is the reverse mapping: page 0 puts the cursor at 3 - 1 - 0 = 2, which the second
        // assertion checks.
        bar.setCurrentPage(0);

        assertEquals(Arrays.asList(2), pagesTapped);
        assertEquals(2, cursor.getProgress());
    }
}
