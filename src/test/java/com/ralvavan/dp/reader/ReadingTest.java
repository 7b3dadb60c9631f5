package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.StateStore;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.SampleReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/**
 * Reading an issue: the reader is opened on the downloaded sample issue as the app's
 * ReaderLauncher opens it (the intent built by ReaderFactory, sent to ReaderPrivateActivity), shows
 * its first page and turns the pages with the browse bar's next and previous buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();


    private static Intent readerIntent(Context context, File issue) throws InterruptedException {
        ReaderFactory factory = new ReaderFactory(context, issue.getAbsolutePath());
        factory.putString(null, "sample");
        factory.putAlternateString("ExtraUniqueZaveID", "sample");
        factory.putBoolean("ExtraOptionUserScalable", true);
        final Object[] answer = new Object[1];
        factory.openReader(new StateStore.LoadCallback<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                answer[0] = intent;
            }

            @Override
            public void onError(Exception e) {
                answer[0] = e;
            }
        });
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
        }
        Intent intent = (Intent) answer[0];
        // ReaderLauncher sends the default reader to its private activity.
        assertEquals("com.ralvavan.dp.reader.ReaderActivity", intent.getComponent().getClassName());
        return intent.setClass(context, ReaderPrivateActivity.class);
    }

    /**
     * Starts the reader screen and waits until it shows the issue.
     */
    private static ReaderActivity open(Intent intent) throws InterruptedException {
        ReaderActivity reader = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && reader.getReaderView() == null; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        SampleReader.settle(reader);
        return reader;
    }

    @Test
    public void readerOpensTheIssueAndTurnsItsPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = readerIntent(context, SampleIssue.copyTo(folder.getRoot()));

        ReaderActivity reader = open(intent);

        ReaderView view = reader.getReaderView();
        assertNotNull(view);
        assertEquals("Sample issue", reader.getDocumentTitle());
        assertEquals("sample", reader.getDocumentInfo().getId());
        assertEquals("p1", view.getCurrentPage().getId());
        // The page shows its elements: the title, the text and the tap zone.
        assertEquals(3, view.getCurrentLayoutContainer().getLayoutElements().size());

        // Next: the second page of the first article, then the first page of the next article.
        reader.onButtonClick(null, -2, null);
        SampleReader.settle(reader);
        assertEquals("p2", view.getCurrentPage().getId());
        reader.onButtonClick(null, -2, null);
        SampleReader.settle(reader);
        assertEquals(1, view.getCurrentArticleIndex());
        assertEquals("p3", view.getCurrentPage().getId());

        // Previous: back to the last page of the first article.
        reader.onButtonClick(null, -1, null);
        SampleReader.settle(reader);
        assertEquals(0, view.getCurrentArticleIndex());
        assertEquals(1, view.getCurrentPageIndex());
        assertTrue(view.getCurrentPage().getId().equals("p2"));

        // Past the last page the end of reading shows.
        reader.onButtonClick(null, -2, null);
        SampleReader.settle(reader);
        assertTrue(view.isEndOfReadingOffscreen(null, 0));
        reader.onButtonClick(null, -2, null);
        SampleReader.settle(reader);
        assertEquals(false, view.isEndOfReadingOffscreen(null, 0));
    }

    @Test
    public void readerOpensAtTheLocationItIsGiven() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = readerIntent(context, SampleIssue.copyTo(folder.getRoot()));
        // The last-read position that ReaderLauncher passes on: the first page of the second article.
        intent.putExtra("readerLocation", new PagePositionLocation("mag", 1, 0, 0));

        ReaderActivity reader = open(intent);

        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertEquals("p3", reader.getReaderView().getCurrentPage().getId());
    }
}
