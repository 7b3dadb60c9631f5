/*
 * Checks that AnnotationListView sorts the notes passed to addItems before they reach the adapter
 * of its RecyclerView, by reading the adapter's item keys back in order.
 */
package com.ralvavan.dp.reader.glasspane;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.ralvavan.dp.reader.glasspane.annotationview.annotation.AnnotationListView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationImpl;
import com.ralvavan.dp.reader.widget.recyclerview.RecyclerItem;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Notes panel: the list of an issue's notes is ordered by spread, then by page in the spread.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationListViewTest {

    /**
     * Wraps an annotation of the given path into a RecyclerItem keyed by that same path, so the
     * asserted keys show where each note ended up. The AnnotationItem gets the path twice and null
     * as its fourth argument.
     */
    private static RecyclerItem note(String path) {
        AnnotationImpl annotation = new AnnotationImpl();
        annotation.setPath(path);
        return new RecyclerItem<>(path, new AnnotationItem(path, path, annotation.getLocation(), null, annotation), 0);
    }

    @Test
    public void notesAreOrderedBySpreadThenPage() {
        AnnotationListView list = new AnnotationListView(RuntimeEnvironment.getApplication());
        // The notes are given out of order: 0/5/0, 0/2/1, 0/2/0. Ordering by the second segment,
        // then the third, gives 0/2/0, 0/2/1, 0/5/0, as asserted below.
        list.addItems(Arrays.asList(note("0/5/0"), note("0/2/1"), note("0/2/0")));

        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        assertEquals(3, recycler.getAdapter().getItemCount());
        com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter adapter =
                (com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter) recycler.getAdapter();
        assertEquals("0/2/0", ((RecyclerItem) adapter.items.get(0)).getKey());
        assertEquals("0/2/1", ((RecyclerItem) adapter.items.get(1)).getKey());
        assertEquals("0/5/0", ((RecyclerItem) adapter.items.get(2)).getKey());
    }
}
