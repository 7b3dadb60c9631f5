package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * An issue downloaded in parts: the tracker that the reader makes for it finds the parts already on
 * disk (a folder each under ".zavePart"), marks their pages ready, and marks the issue complete only
 * when every part is there.
 */
@RunWith(RobolectricTestRunner.class)
public class PartDownloadTrackerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Page page(File issue, AVEDocument document, String part) {
        Page page = new Page();
        page.setCacheKey(part);
        page.setCacheName(issue + File.separator + ".zavePart" + File.separator + part + File.separator);
        document.addPage(part, page);
        return page;
    }

    @Test
    public void partsOnDiskMarkTheirPagesAndTheIssueCompleteOnlyWhenAllAreThere() throws Exception {
        File issue = folder.newFolder("issue");
        AVEDocument document = new AVEDocument(issue.getAbsolutePath());
        Page first = page(issue, document, "part1");
        Page second = page(issue, document, "part2");
        assertTrue(new File(first.getCacheName()).mkdirs());

        new PartDownloadTracker(RuntimeEnvironment.getApplication(), document, "issue");

        assertTrue(first.getMemory().isReadyToDisplay());
        assertFalse(second.getMemory().isReadyToDisplay());
        assertFalse(document.getResourceStatus().isAvailable());

        assertTrue(new File(second.getCacheName()).mkdirs());
        new PartDownloadTracker(RuntimeEnvironment.getApplication(), document, "issue");

        assertTrue(second.getMemory().isReadyToDisplay());
        assertTrue(document.getResourceStatus().isAvailable());
    }
}
