/*
 * A single Robolectric test checks that ImprovedSwipeRefreshLayout's SwipeCallback calls
 * onLoadMore only when a RecyclerView inside the layout is scrolled near its end. It builds a
 * 50-row list of 100 px rows inside a 100 x 500 layout, counts onLoadMore calls, and scrolls once
 * near the top and once near the bottom.
 */
package com.ralvavan.framework.utils.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImprovedSwipeRefreshLayoutTest {

    /** Scrolling the list to its end asks the callback to load more; the top of the list does not. */
    @Test
    public void scrollNearEndLoadsMore() {
        Context context = RuntimeEnvironment.getApplication();
        ImprovedSwipeRefreshLayout layout = new ImprovedSwipeRefreshLayout(context);
        RecyclerView recyclerView = new RecyclerView(context);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // 50 rows of 100 px give 5000 px of content, and 500 px of it shows at a time.
                return 50;
            }
        });
        layout.addView(recyclerView);
        // An array holds the count because the anonymous callback can only capture an effectively
        // final variable.
        final int[] loads = {0};
        layout.setSwipeCallback(new ImprovedSwipeRefreshLayout.SwipeCallback(layoutManager, 5) {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 500);

        // At offset 100 the rows in view are about 1 to 5 of 50, far from the end, so no load is
        // expected.
        recyclerView.scrollBy(0, 100);
        assertEquals(0, loads[0]);

        // The total offset is now 4100 px, below the 4500 px maximum, so rows 41 to 45 show. That
        // is near the last index, 49, and exactly one load is expected.
        recyclerView.scrollBy(0, 4000);
        assertEquals(1, loads[0]);
    }
}
