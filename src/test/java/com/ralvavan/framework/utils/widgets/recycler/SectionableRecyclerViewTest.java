/*
 * A single Robolectric test checks that SectionableRecyclerView fast scrolls from a press on its
 * scroll thumb, even when the press lands on a clickable row. It lays out 100 clickable rows of
 * 100 px in a 1000 x 1000 list, with section text every ten positions. It then sends a press, five
 * moves and a lift near the right edge and expects the list to have scrolled.
 */
package com.ralvavan.framework.utils.widgets.recycler;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionableRecyclerViewTest {

    /**
     * A press on the scroll thumb in the rightmost 5% of the list, over a clickable item but away
     * from the very edge, fast scrolls the list as the finger moves down.
     */
    @Test
    public void pressOnTheThumbOverAClickableItemFastScrolls() {
        Context context = RuntimeEnvironment.getApplication();
        SectionableRecyclerView list = new SectionableRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Full-width rows reach under the thumb area, so the press falls on a child.
                // setOnClickListener makes that child clickable, which is the case under test.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { }
                });
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Item " + position);
            }

            @Override
            public int getItemCount() {
                // 100 rows of 100 px give 10000 px of content, ten times the list's height.
                return 100;
            }
        });
        list.setSectionProvider(new SectionableRecyclerView.SectionProvider() {
            public String getSectionText(int position) {
                // Integer division groups ten positions per section: 0 to 9 give "Section 0", and
                // 10 to 19 give "Section 1".
                return "Section " + position / 10;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);

        // 30 px from the right edge, on the thumb at the top of the list.
        long down = SystemClock.uptimeMillis();
        // x 970 lies inside the rightmost 5% of a 1000 px list (950 to 1000), and y 5 is at the
        // top, where the thumb sits when the offset is 0.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 970, 5, 0));
        // Moves to y 25, 45, 65, 85 and 105, each timed y milliseconds after the press.
        for (int y = 25; y <= 105; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 970, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 970, 105, 0));

        // A plain drag downward from the top cannot scroll a RecyclerView, so a positive offset
        // shows that the thumb moved the list.
        assertTrue(list.computeVerticalScrollOffset() > 0);
    }
}
