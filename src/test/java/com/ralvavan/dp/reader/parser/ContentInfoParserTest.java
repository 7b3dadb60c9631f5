package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/**
 * Table of contents of a publication: the XML content info file read into a TocContent tree.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentInfoParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void contentsFileGivesTreeAndKeepsUnresolvedAnchorLocation() throws Exception {
        File file = folder.newFile("contents.xml");
        FileWriter writer = new FileWriter(file);
        writer.write("<contents><title>Issue</title>"
                + "<content location=\"intro\" locationType=\"1\"><title>Intro</title></content>"
                + "</contents>");
        writer.close();
        AVEDocument document = new AVEDocument(folder.getRoot().getPath());

        TocContent toc = new ContentInfoParser(document, file.getPath()).parse();

        assertEquals("Issue", toc.getTitle());
        assertEquals(1, toc.getChildren().size());
        TocContent intro = toc.getChildren().get(0);
        assertEquals("Intro", intro.getTitle());
        // No anchor named "intro" in the document: the anchor location stays as parsed.
        assertEquals("intro", ((AnchorLocation) intro.getLocation()).getAnchorName());
    }
}
