package com.ralvavan.dp.reader.services.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.engine.search.DocumentSearchIndexer;
import com.ralvavan.dp.reader.engine.search.SearchIndexManager;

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
 * The search indexation that the reader asks for when it opens an issue: the search service loads
 * the issue and records its pages in the central index ("centralizedIndex.db" beside the issue,
 * made from the asset sql/CentralizedIndexDB.sql), which then counts the issue as indexed.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchIndexationTest {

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

    private static boolean isIndexed(String issuePath) {
        DocumentSearchIndexer indexer = new DocumentSearchIndexer(RuntimeEnvironment.getApplication(), issuePath);
        indexer.open();
        boolean indexed = indexer.isIndexed();
        indexer.close();
        return indexed;
    }

    @Test
    public void readersRequestIndexesTheIssue() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String issue = SampleIssue.copyTo(folder.getRoot()).getAbsolutePath();
        assertFalse(isIndexed(issue));

        new SearchStarter(application, null).startSearch(issue, false);
        Intent request = Shadows.shadowOf(application).getNextStartedService();
        Robolectric.buildService(KioskSearchIntentService.class, request).create().startCommand(0, 1);

        boolean indexed = false;
        for (int i = 0; i < 200 && !indexed; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            indexed = isIndexed(issue);
        }
        assertTrue(indexed);
        assertTrue(new File(folder.getRoot(), "centralizedIndex.db").exists());
    }
}
