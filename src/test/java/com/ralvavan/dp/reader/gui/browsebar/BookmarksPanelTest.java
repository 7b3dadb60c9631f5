package com.ralvavan.dp.reader.gui.browsebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * Bookmarks and notes in the reader: the bookmarks panel that the reader's "show bookmarks"
 * action opens lists the bookmarks of the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @Test
    public void bookmarksPanelListsTheBookmarkedPages() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        AnnotationManager annotations = reader.getDocument().getAnnotationManager();
        assertTrue(annotations.isLoaded());
        annotations.updateAnnotation(annotations.createBookmark(
                new PagePositionLocation(reader.getReaderView().getReaderId(), 1, 0, 0), "Read more", null));
        ReaderScreen.idle();

        // A tap on the page shows the bars, then the reader's "show bookmarks" action.
        SampleReader.tap(reader, 0.5f, 0.5f);
        EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
            @Override
            public void handle(ReaderEventListener listener) {
                listener.onItemEventFlags(6, true, true, null);
            }
        });
        ReaderScreen.idle();

        AnnotationBrowseBar panel = ReaderScreen.find(reader, AnnotationBrowseBar.class);
        assertNotNull(panel);
        assertTrue(panel.isShown());
        GridView bookmarks = ReaderScreen.find(panel, GridView.class);
        assertEquals(1, bookmarks.getAdapter().getCount());
        AnnotationItem item = (AnnotationItem) bookmarks.getAdapter().getItem(0);
        assertEquals("Read more", item.getAnnotation().getTitle());
    }
}
