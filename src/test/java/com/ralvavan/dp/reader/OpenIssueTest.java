package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Reading an issue, its first step: the reader loads the downloaded sample issue (documentInfo,
 * document and toc) into its document model, whose articles and pages the reader then turns.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenIssueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sampleIssueOpensWithItsArticlesPagesAndElements() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AVEDocument document = SampleIssue.load(context, SampleIssue.copyTo(folder.getRoot()));

        assertNotNull(document);
        assertEquals(Constants.DocumentType.AVEDocumentTypeMag, document.getDocumentType());
        assertEquals(2, document.getArticles().size());

        // The first article holds two pages, which the reader turns through; the second one.
        Article welcome = document.getArticle(0);
        assertEquals("welcome", welcome.getId());
        assertEquals(2, welcome.getLayoutPageCount());
        assertEquals(1, document.getArticle(1).getLayoutPageCount());
        assertEquals("p1", welcome.getPageAtIndex(context, 0).getId());
        Page picture = welcome.getPageAtIndex(context, 1);
        assertEquals("p2", picture.getId());
        assertEquals(768, picture.getSize().width, 0);

        // The page's elements come from the document: its text and its picture.
        assertTrue(element(picture, "p2-text") != null);
        assertTrue(element(picture, "p2-photo") instanceof LEImageDescription);

        // The last page's link opens the publisher's site.
        Page link = document.getArticle(1).getPageAtIndex(context, 0);
        AveActionDescription action = element(link, "p3-link").getActions().get(0);
        assertEquals("https://www.example.com/sample", ((AveActionGoToWeb) action).getUrl());

        // Anchors name each page by its id, for the links and the table of contents.
        assertEquals(1, document.getAnchor("p2").getPageIndex());
        assertEquals(1, document.getAnchor("p3").getArtIndex());
    }

    private static LayoutElementDescription element(Page page, String id) {
        for (LayoutElementDescription element : page.getLayoutElements()) {
            if (id.equals(element.getIdentifier())) {
                return element;
            }
        }
        return null;
    }

    @Test
    public void summaryArticleIsListedOnceAndFoundAsTheSummary() throws Exception {
        File issue = SampleIssue.copyTo(folder.getRoot());
        File xml = new File(issue, "document.xml");
        FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, StandardCharsets.UTF_8)
                .replace("<article id=\"more\"", "<article id=\"more\" summary=\"true\""), StandardCharsets.UTF_8);
        AVEDocument document = SampleIssue.load(RuntimeEnvironment.getApplication(), issue);

        assertEquals(2, document.getArticles().size());
        assertEquals(1, document.getSummarizedArticleIndex());
    }

    @Test
    public void missingIssueFolderFailsTheLoad() throws Exception {
        assertNull(SampleIssue.load(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "none")));
    }
}
