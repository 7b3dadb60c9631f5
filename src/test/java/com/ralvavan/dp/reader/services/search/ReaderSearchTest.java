package com.ralvavan.dp.reader.services.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.engine.search.DocumentSearchIndexer;
import com.ralvavan.dp.reader.engine.search.SearchIndexManager;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.SearchBrowseBar;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The search bar of the reader reads the central index beside the issue ("centralizedIndex.db",
 * made from the asset sql/CentralizedIndexDB.sql): the search service imports there the search
 * database that comes with the issue and indexes the issue, when the reader opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The index manager is one per process and keeps the folder of its first caller: each test
     * starts and ends without one.
     */
    @Before
    @After
    public void forgetIndexManager() throws Exception {
        Field instance = SearchIndexManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static boolean isIndexed(File issue) {
        DocumentSearchIndexer indexer = new DocumentSearchIndexer(RuntimeEnvironment.getApplication(), issue.getAbsolutePath());
        indexer.open();
        boolean indexed = indexer.isIndexed();
        indexer.close();
        return indexed;
    }

    @Test
    public void searchBarFindsTheWordOnItsPage() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File issue = SampleIssue.copyTo(folder.getRoot());
        ReaderActivity reader = ReaderScreen.open(issue);
        // The search service takes the reader's requests in the order they were sent.
        KioskSearchIntentService service = Robolectric.buildService(KioskSearchIntentService.class).create().get();
        Intent request;
        for (int id = 1; (request = Shadows.shadowOf(application).getNextStartedService()) != null; id++) {
            service.onStartCommand(request, 0, id);
        }
        for (int i = 0; i < 200 && !isIndexed(issue); i++) {
            Thread.sleep(25);
        }
        assertTrue(isIndexed(issue));
        assertTrue(new File(folder.getRoot(), "centralizedIndex.db").exists());

        reader.onPageTapped();
        ReaderScreen.idle();
        EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
            @Override
            public void handle(ReaderEventListener listener) {
                listener.onItemEvent(4, null);
            }
        });
        ReaderScreen.idle();
        SearchBrowseBar search = ReaderScreen.find(reader, SearchBrowseBar.class);
        assertNotNull(search);
        ListView results = ReaderScreen.find(search, ListView.class);
        ReaderScreen.find(search, EditText.class).setText("sea");
        for (int i = 0; i < 200 && results.getAdapter() == null; i++) {
            Thread.sleep(25);
            ReaderScreen.idle();
        }

        // "sea" stands on the second page of the first article only.
        assertEquals(1, results.getAdapter().getCount());
        SearchResult found = (SearchResult) results.getAdapter().getItem(0);
        assertEquals(0, found.getArticleId());
        assertEquals(1, found.getSpreadId());
    }
}
