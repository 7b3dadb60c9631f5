package com.ralvavan.dp.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.gui.browsebar.SearchBrowseBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.gui.navigationbar.TopNavigationBar;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bars of the reader: a tap on the page shows them and the next one hides them; with the bars
 * shown, the search event opens the search panel and the same event closes it again; the reader's
 * navigation mode brings the top navigation bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderOverlayManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void dispatch(final int event) {
        EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
            @Override
            public void handle(ReaderEventListener listener) {
                listener.onItemEvent(event, null);
            }
        });
        ReaderScreen.idle();
    }

    @Test
    public void tapOnThePageShowsTheMenuBarAndTheNextTapHidesIt() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        assertNull(ReaderScreen.find(reader, MenuBar.class));

        SampleReader.tap(reader, 0.5f, 0.5f);
        ReaderScreen.idle();
        assertNotNull(ReaderScreen.find(reader, MenuBar.class));

        SampleReader.tap(reader, 0.5f, 0.5f);
        ReaderScreen.idle();
        assertNull(ReaderScreen.find(reader, MenuBar.class));
    }

    @Test
    public void searchEventOpensTheSearchPanelAndTheSameEventClosesIt() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        SampleReader.tap(reader, 0.5f, 0.5f);

        dispatch(4);
        SearchBrowseBar search = ReaderScreen.find(reader, SearchBrowseBar.class);
        assertNotNull(search);
        assertTrue(search.isShown());

        dispatch(4);
        assertFalse(search.isShown());
    }

    @Test
    public void navigationModeOfTheReaderShowsTheTopNavigationBarAndLeavingItHidesIt() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        assertNull(ReaderScreen.find(reader, TopNavigationBar.class));

        reader.getNavigationManager().setSnapEnabled(true);
        ReaderScreen.idle();
        assertNotNull(ReaderScreen.find(reader, TopNavigationBar.class));

        reader.getNavigationManager().setSnapEnabled(false);
        ReaderScreen.idle();
        assertNull(ReaderScreen.find(reader, TopNavigationBar.class));
    }
}
