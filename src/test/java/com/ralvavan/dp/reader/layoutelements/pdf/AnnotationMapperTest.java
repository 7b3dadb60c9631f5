/*
 * Builds one stored highlight row in an in-memory cursor and maps it with
 * AnnotationMapper.fromCursor, then checks the mapped type, the fields copied onto the inner
 * PointsAnnotation, and how equal copies behave in a hash set. Both tests read through
 * readStoredHighlight, so they see the same row, and calling it twice gives two separately mapped
 * objects.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation2;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PointsAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.data.AnnotationMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * PDF page family: a highlight stored for a PDF page comes back from its row as a highlight
 * around the selected points, its identity and dates kept on the inner points annotation; read
 * twice, it is one annotation by its id, in a hash set too.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationMapperTest {

    /**
     * Column names in the order of the row values below; values are matched to columns only by
     * position, so both lists must change together.
     */
    private static final String[] COLUMNS = { "id", "user_id", "ref_id", "start_x", "start_y", "end_x", "end_y",
            "creation_date", "modification_date", "deleted", "path", "metadata", "title", "note", "text",
            "location_type", "location_id", "readerId", "color", "selection_mode" };

    private static MarkupAnnotation2 readStoredHighlight() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // Row in column order: id a1, created 1000, modified 2000, deleted 1, and a selection from
        // (0.1, 0.2) to (0.6, 0.25).
        cursor.addRow(new Object[] { "a1", "reader-7", "issue-42", 0.1, 0.2, 0.6, 0.25, 1000L, 2000L, 1,
                "p3", "{}", "Sea", "to read again", "A picture of the sea", "page", "p3", "r1", 0xFFFFFF00, 0 });
        // A new cursor is positioned before its first row, so it must be moved onto the row before
        // the mapper reads it.
        cursor.moveToFirst();
        return new AnnotationMapper().fromCursor(cursor);
    }

    @Test
    public void aStoredHighlightKeepsItsIdentityOnTheSelection() {
        MarkupAnnotation2 annotation = readStoredHighlight();

        assertTrue(annotation instanceof HighlightAnnotation);
        PointsAnnotation selection = annotation.findAnnotation(PointsAnnotation.class);
        assertEquals("a1", selection.getId());
        assertEquals("a1", annotation.getId());
        assertEquals(Long.valueOf(2000L), selection.getModificationDate());
        assertEquals(Long.valueOf(1000L), selection.getCreationDate());
        assertEquals("reader-7", selection.getUserId());
        assertEquals(0.6f, annotation.getSelectionPoints()[1].x, 0.0001f);
        assertTrue(annotation.isDeleted());
        assertEquals("to read again", annotation.getNote());
    }

    @Test
    public void aHighlightReadTwiceAndItsSelectionAreOneAnnotationInAHashSet() {
        MarkupAnnotation2 annotation = readStoredHighlight();
        // Two separate reads of the same row, both with id a1; the set keeps only one of them.
        Set<MarkupAnnotation2> set = new HashSet<MarkupAnnotation2>(Arrays.asList(annotation, readStoredHighlight()));

        assertEquals(1, set.size());
        // The inner selection also counts as already present, so it is taken as equal to the
        // highlight that wraps it.
        assertTrue(set.contains(annotation.findAnnotation(PointsAnnotation.class)));
    }
}
