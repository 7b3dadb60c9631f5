/*
 * Robolectric tests wrap a plain adapter over a mutable list of names in
 * CollapsableSortingAdapter, group the rows by first letter, and check that change notifications
 * from the wrapped adapter reach the right displayed row. show() sets up the sectioned adapter and
 * lays out a RecyclerView. Each test then edits names, notifies the wrapped adapter and lays out
 * again before it reads the child views. Because every section adds a title row, a displayed
 * position is ahead of the wrapped index.
 */
package com.ralvavan.framework.utils.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollapsableSortingAdapterTest {

    /**
     * Copied into an ArrayList because the list returned by Arrays.asList is fixed-size, and the
     * insert test calls add.
     */
    private final List<String> names = new ArrayList<String>(Arrays.asList("Apple", "Banana"));
    /**
     * Reads names at bind time, so an edit shows only after the matching notify call and a fresh
     * layout.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // With 50 px rows and a 2000 px tall list, all five rows fit (250 px). Every row is
            // therefore a laid-out child, and getChildAt(i) matches display position i.
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(names.get(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    };

    /** An item that the wrapped list inserts and notifies is shown in its section. */
    @Test
    public void insertedItemIsShownInItsSection() {
        RecyclerView recyclerView = show();

        names.add("Avocado");
        // The notify uses the wrapped index 2. Sorted under A, Avocado lands at display position
        // 2, after title A (0) and Apple (1).
        wrapped.notifyItemInserted(2);
        // The RecyclerView applies pending notifications only during layout, so it is laid out
        // again before the children are read.
        layout(recyclerView);

        // A, Apple, Avocado, B, Banana
        assertEquals(5, recyclerView.getChildCount());
        assertEquals("Avocado", ((TextView) recyclerView.getChildAt(2)).getText().toString());
    }

    /** An item that the wrapped list changes and notifies is shown changed in its own row. */
    @Test
    public void changedItemIsRefreshedInItsRow() {
        RecyclerView recyclerView = show();

        names.set(1, "Blueberry");
        // Banana is wrapped index 1. In the display order A, Apple, B, Blueberry it sits at
        // position 3, which the check below reads.
        wrapped.notifyItemChanged(1);
        layout(recyclerView);

        // A, Apple, B, Blueberry
        assertEquals("Blueberry", ((TextView) recyclerView.findViewHolderForAdapterPosition(3).itemView).getText().toString());
    }

    /** Shows the names grouped by their first letter, laid out. */
    private RecyclerView show() {
        Context context = RuntimeEnvironment.getApplication();
        // The span count is 1, matching the single-column LinearLayoutManager used below.
        CollapsableSortingAdapter<RecyclerView.ViewHolder> adapter = new CollapsableSortingAdapter<RecyclerView.ViewHolder>(wrapped) {
            @Override
            public int getSpanCount() {
                return 1;
            }
        };
        adapter.setSectionProvider(new CollapsableSortingAdapter.SectionProvider() {
            public int getSectionForPosition(int position) {
                // The section key is the first character's code, so "Apple" and "Avocado" share 65
                // ('A'), while "Banana" gets 66.
                return names.get(position).charAt(0);
            }

            public int compareItems(int lhs, int rhs) {
                return names.get(lhs).compareTo(names.get(rhs));
            }

            public int compareSections(int lhs, int rhs) {
                // The subtraction orders sections in ascending order. Char codes are at most
                // 65535, so the difference cannot overflow an int.
                return lhs - rhs;
            }

            public String getSectionTitle(int key) {
                // Turns the key back into its character, so 65 gives the title "A".
                return String.valueOf((char) key);
            }
        });
        // Builds the sections from the provider just set, before the RecyclerView first asks the
        // adapter for items.
        adapter.rebuildSections();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        layout(recyclerView);
        return recyclerView;
    }

    /**
     * Measures exactly 100 x 2000 and lays the view out at that size, which makes the RecyclerView
     * bind and place its rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 2000);
    }
}
