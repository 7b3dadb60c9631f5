package com.ralvavan.dp.reader.engine.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.model.AVEDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * In-issue search: the reader searches the issue's own search database (named by its
 * documentInfo) through org.sqlite.database, whose stand-in hands on to Android's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class InIssueSearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void searchFindsThePageThatHoldsTheWord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AVEDocument document = SampleIssue.load(context, SampleIssue.copyTo(folder.getRoot()));
        assertTrue(document.hasSearchDbFile());

        DocumentSearcher searcher = new DocumentSearcher(context, document);
        searcher.open();
        List<SearchResult> found = searcher.search("sea");
        List<SearchResult> site = searcher.search("publisher");
        searcher.close();

        // "sea" stands on the second page of the first article only (a prefix search: not in
        // "search" of another page).
        assertEquals(1, found.size());
        assertEquals(0, found.get(0).getArticleId());
        assertEquals(1, found.get(0).getSpreadId());
        assertTrue(found.get(0).snippet.contains(">sea<"));
        // "publisher" stands on the first page and on the last one.
        assertEquals(2, site.size());
    }
}
