/*
 * Checks the reader's JSON toc parser on the sample issue's toc.json. One test walks from the
 * navigations to the toc keyed "mag" and checks its entries; the other gives a path with no file
 * behind it and expects null.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenContent;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.parser.JsonTocParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Table of contents of an issue: the reader's JSON toc parser on the sample issue.
 */
@RunWith(RobolectricTestRunner.class)
public class TableOfContentsTest {

    /**
     * A relative path, resolved against the folder the tests run from, the same one SampleIssue
     * copies the issue from.
     */
    private static final String SAMPLE = "stubs/server-data/issues/sample/";

    @Test
    public void sampleIssueTocListsItsArticlesWithTheirLocations() {
        JsonTocNextgen toc = JsonTocParser.parseFile(SAMPLE + "toc.json");

        // The tocs are kept in a map keyed by name, and the sample issue's articles sit under
        // "mag".
        JsonTocNextgenData mag = toc.getNavigations().getTocs().get("mag");
        assertEquals("Mag", mag.getReader_type());
        List<JsonTocNextgenContent> entries = mag.getContent();
        assertEquals(2, entries.size());
        assertEquals("welcome", entries.get(0).getTocId());
        assertEquals("Read more", entries.get(1).getTitle());
        // The default location is kept as one slash-joined string rather than as separate numbers.
        assertEquals("1/0/0", entries.get(1).getDefault_location().getLocation());
        assertEquals(2, entries.get(0).getLocations().size());
    }

    @Test
    public void missingTocFileGivesNoToc() {
        // A file that is not there gives null, not an empty toc or an exception.
        assertNull(JsonTocParser.parseFile(SAMPLE + "no-such-toc.json"));
    }
}
