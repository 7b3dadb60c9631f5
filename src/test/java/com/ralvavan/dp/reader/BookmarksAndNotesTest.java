package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryProvider;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.database.AnnotationsDatabaseHelper;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * Bookmarks and notes of an issue: the reader's annotation manager over its annotation database.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksAndNotesTest {

    private Context context;

    @Before
    public void runTasksAtOnce() {
        context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private AnnotationManager openManager() {
        AnnotationManager manager = new AnnotationManager(context, null, "sample", "reader@example.com", "mag",
                new AnnotationRepositoryProvider(new AnnotationsDatabaseHelper(context)), false);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void bookmarkOfAPageIsKeptForTheNextReadingAndCanBeRemoved() {
        AnnotationManager manager = openManager();
        assertTrue(manager.isLoaded());
        PagePositionLocation page = new PagePositionLocation("mag", 0, 1, 0);

        manager.updateAnnotation(manager.createBookmark(page, "A picture of the sea", null));
        manager.updateAnnotation(manager.createNote(page, "Sea", "Blue and calm", null));
        shadowOf(Looper.getMainLooper()).idle();

        AnnotationManager reopened = openManager();
        IAnnotation bookmark = reopened.getBookmark(page);
        assertEquals("A picture of the sea", bookmark.getTitle());
        assertEquals(1, reopened.getAllBookmarks().size());

        reopened.removeAnnotation(bookmark);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(openManager().getBookmark(page));
    }

    @Test
    public void bookmarksOfOtherPagesAreNotFoundOnThisPage() {
        AnnotationManager manager = openManager();
        manager.updateAnnotation(manager.createBookmark(new PagePositionLocation("mag", 1, 0, 0), "Read more", null));

        assertNull(manager.getBookmark(new PagePositionLocation("mag", 0, 0, 0)));
        assertEquals(1, manager.getBookmarks(new PagePositionLocation("mag", 1, 0, 0)).size());
    }
}
