/*
 * Checks that bookmarks and notes in an older reader's bookmark store move into the annotation
 * repository. The test writes rows straight into the old tables with SQL and runs
 * AnnotationExporter.exportAnnotations once. It then reads every annotation back through the
 * repository provider, keeping those of its own issue. It expects one bookmark and one note
 * carrying the old rows' titles, text and position, and the old store reported as no longer
 * available.
 */
package com.ralvavan.dp.reader.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.annotations.export.AnnotationExporter;
import com.ralvavan.dp.reader.annotations.export.database.AnnotationDatabase;
import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryProvider;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.database.AnnotationsDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks and notes kept by an older reader in its bookmark store move into the annotations.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationExporterTest {

    @Test
    public void oldBookmarksAndNotesBecomeAnnotationsAndTheOldStoreIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // The old store as an older reader left it: one issue with a bookmark and a note.
        SQLiteDatabase old = AnnotationDatabase.getStore(context).getWritableDatabase();
        // The issue row is written first, with the same issue id that the bookmark and note rows
        // below carry.
        old.execSQL("INSERT INTO BookmarkIssue (IssueId) VALUES (?)", new Object[]{"mag-12"});
        old.execSQL("INSERT INTO Bookmark (IssueId, articleId, pageId, title) VALUES (?, ?, ?, ?)",
                new Object[]{"mag-12", 3, 1, "Sea pictures"});
        // The note's title is left empty, so the title the export gives it must come from the
        // exporter itself.
        old.execSQL("INSERT INTO BookmarkNote (IssueId, articleId, pageId, title, text) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"mag-12", 4, 0, "", "Ask about the lighthouse"});

        AnnotationExporter.exportAnnotations(context);

        List<IAnnotation> annotations = new ArrayList<>();
        for (IAnnotation annotation : new AnnotationRepositoryProvider(AnnotationsDatabaseHelper.getInstance(context))
                .getAnnotationRepository().getAll()) {
            // The repository is shared with whatever else the app stored, so only this issue's
            // annotations are counted.
            if ("mag-12".equals(annotation.getIssueId())) {
                annotations.add(annotation);
            }
        }
        assertEquals(2, annotations.size());
        // The order in which the repository returns them is not relied on: the bookmark is picked
        // by its type, and the note is whichever of the two is left.
        IAnnotation bookmark = annotations.get(0).getType() == AnnotationTypeEnum.BOOKMARK ? annotations.get(0) : annotations.get(1);
        IAnnotation note = annotations.get(0) == bookmark ? annotations.get(1) : annotations.get(0);
        assertEquals("Sea pictures", bookmark.getTitle());
        // The path joins the old row's articleId and pageId with a trailing 0, so 3 and 1 give
        // "3/1/0".
        assertEquals("3/1/0", bookmark.getPath());
        assertEquals(AnnotationTypeEnum.NOTE, note.getType());
        assertEquals("Ask about the lighthouse", note.getNote());
        assertTrue(note.getTitle().endsWith(" 1"));
        // Once exported, the old store is reported as no longer available.
        assertFalse(AnnotationDatabase.isAvailable(context));
    }
}
