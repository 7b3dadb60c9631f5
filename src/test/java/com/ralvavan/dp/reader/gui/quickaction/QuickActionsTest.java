package com.ralvavan.dp.reader.gui.quickaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderResources;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.sdk.SampleReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * Bookmarks and notes from the quick-action buttons that the reader lays over the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest {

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
    public void bookmarkButtonBookmarksThePageShownAndNoteButtonOpensTheNoteEditor() throws Exception {
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        SampleReader.idle();
        AnnotationManager annotations = reader.getDocument().getAnnotationManager();
        assertSame(annotations, reader.getAnnotationController().getAnnotationManager());
        ActionButtonsView buttons = ReaderScreen.find(reader, ActionButtonsView.class);
        assertNotNull("the quick actions are over the pages", buttons);

        // The spread bar's cursor is let go on the picture page, which is then bookmarked.
        reader.onPageTapped(1);
        SampleReader.idle();
        CheckBox bookmark = (CheckBox) buttons.findViewById(ReaderResources.IdResources.button_bookmark);
        bookmark.performClick();
        SampleReader.idle();

        Page picture = reader.getReaderView().getCurrentPage();
        assertEquals("p2", picture.getId());
        assertTrue(annotations.hasBookmark(picture.getPositionLocation()));
        assertEquals(1, annotations.getAllBookmarks().size());
        assertTrue(bookmark.isChecked());

        buttons.findViewById(ReaderResources.IdResources.button_create_note).performClick();
        Intent editor = shadowOf(reader).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), editor.getComponent().getClassName());
    }
}
