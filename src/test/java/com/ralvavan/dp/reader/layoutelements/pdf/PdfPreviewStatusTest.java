/*
 * Creates PDF page elements, records their preview-state changes, and drives initialize or
 * PreviewManager.queuePreviews, idling the main looper so posted work finishes before the checks.
 * JUnit makes a new instance for each test, so the changes list holds only that test's events.
 * Whether a file exists at the page's preview path decides which outcome is expected.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PreviewElementStatus;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.PdfLayoutElement;
import com.ralvavan.dp.reader.services.rendering.PreviewManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF page family: a page element whose preview was rendered before is told so when it starts,
 * which starts its preview load; one without a preview file waits for the renderer, and keeps its
 * page of the document once queued for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfPreviewStatusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * New values of PREVIEW_STATE in the order the page's state reports them; the tests check both
     * the count and the values.
     */
    private final List<Object> changes = new ArrayList<Object>();

    private PdfLayoutElement page(String previewPath) {
        PdfLayoutElement description = new PdfLayoutElement();
        // The preview path is passed in through setPassword.
        description.setPassword(previewPath);
        description.getState().addListener(PreviewElementStatus.PreviewProperty.PREVIEW_STATE.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                changes.add(event.getNewValue());
            }
        });
        return description;
    }

    @Test
    public void aPreviewAlreadyOnDiskIsReportedLoaded() throws Exception {
        File preview = folder.newFile("768x1024_1-0-0.jpg");
        PdfLayoutElement description = page(preview.getAbsolutePath());

        ((PreviewElementStatus) description.getState()).reset();
        description.initialize();
        // Idling the main looper runs anything initialization posted, so the state is final when
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Status.LoadState.Loaded, ((PreviewElementStatus) description.getState()).getPreviewState());
        // Exactly one change, straight to Loaded, with no state reported in between.
        assertEquals(1, changes.size());
        assertEquals(Status.LoadState.Loaded, changes.get(0));
    }

    @Test
    public void aMissingPreviewLeavesThePageWaiting() {
        PdfLayoutElement description = page(new File(folder.getRoot(), "none.jpg").getAbsolutePath());

        description.initialize();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Status.LoadState.None, ((PreviewElementStatus) description.getState()).getPreviewState());
        // With no file, no change is reported at all, not even a move away from None.
        assertEquals(0, changes.size());
    }

    @Test
    public void aPageQueuedForItsPreviewKeepsItsPageOfTheDocument() {
        PdfLayoutElement description = page(new File(folder.getRoot(), "none.jpg").getAbsolutePath());
        description.setPageIndex(4);
        Spread spread = new Spread();
        spread.setSize(new Constants.Size(768, 1024));
        spread.addOverlay(description);

        PreviewManager.getInstance().queuePreviews(spread);
        PreviewManager.release();

        // The index is read after the manager is released, so it must survive both queuing and
        // release.
        assertEquals(4, description.getPageIndex());
    }
}
