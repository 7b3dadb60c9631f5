/*
 * Robolectric tests for Directional2DPager and DirectionalPager. laidOutPager builds a 300 x 300
 * outer pager whose rows are inner pagers of three TextView cells each. It records detach and
 * attach callbacks as strings, lays the pager out, and clears the record so that tests see only
 * what follows. Two tests select a cell or swipe horizontally and check the positions and the
 * recorded events. The third test uses a bare DirectionalPager with an ArrayAdapter of two view
 * types to check which scrap view comes back.
 */
package com.ralvavan.framework.utils.widgets.directionalpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 2D pager (as the reader's thumbnail browser uses it): selecting the next cell of a row
 * moves that row's pager and reports the cell change; a swipe moves to the next row. A pager hands
 * the adapter a scrap view only for a cell of that view's type.
 */
@RunWith(RobolectricTestRunner.class)
public class Directional2DPagerTest {

    /**
     * Shared by the listener and the assertions, and cleared after setup, so it holds only events
     * the test itself causes.
     */
    private final List<String> events = new ArrayList<>();

    /** A 300 x 300 pager over 2 rows of 3 cells, laid out, with its events recorded. */
    private Directional2DPager laidOutPager() {
        Directional2DPager pager = new Directional2DPager(RuntimeEnvironment.getApplication());
        pager.setOnCellChange2DListener(new Directional2DPager.OnCellChange2DListener() {
            @Override
            public void onCellDetached(int rowIndex, int cellIndex, View view) {
                // Recorded as "row/cell", so a test can compare the whole sequence with a plain
                // string.
                events.add("detached " + rowIndex + "/" + cellIndex);
            }

            @Override
            public void onCellAttached(int rowIndex, int cellIndex, View view) {
                // The outer pager reports row pagers, the row pagers report cell views.
                events.add("attached " + rowIndex + "/" + cellIndex
                        + (view instanceof TextView ? " " + ((TextView) view).getText() : ""));
            }
        });
        pager.setAdapter(new Directional2DPager.ObservableAdapter2D() {
            @Override
            public int getRowCount() {
                return 2;
            }

            @Override
            public int getCellCount(int rowIndex) {
                return 3;
            }

            @Override
            public View getCellView(int rowIndex, int cellIndex, View convert, ViewGroup parent) {
                // Reuses the view passed in and resets its text. The cast assumes that the pager
                // only ever passes back views this adapter created.
                TextView view = convert != null ? (TextView) convert : new TextView(parent.getContext());
                view.setText(rowIndex + "/" + cellIndex);
                return view;
            }
        });
        // Measures and lays out at 300 x 300, which attaches the first row and its first cell; the
        // events this adds are cleared below.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 300);
        events.clear();
        return pager;
    }

    @Test
    public void selectingNextCellMovesRowAndReportsChange() {
        Directional2DPager pager = laidOutPager();

        // Moves row 0 to cell 1. The expected sequence is cell 0/0 detached, then cell 0/1
        // attached showing the text "0/1".
        pager.selectChildCell(0, 1);

        DirectionalPager row = (DirectionalPager) pager.getSelectedView();
        assertEquals(1, row.getCurrentPosition());
        assertEquals("0/1", ((TextView) row.getSelectedView()).getText());
        assertEquals("[detached 0/0, attached 0/1 0/1]", events.toString());
        // cellViews is read directly; its first entry must be the same row pager that
        // getSelectedView returns.
        assertSame(row, pager.cellViews.get(0));
    }

    @Test
    public void swipeSnapsToNextRowAndReportsIt() {
        Directional2DPager pager = laidOutPager();

        long time = SystemClock.uptimeMillis();
        // The finger goes down at x 250, moves to 100 and lifts at 90, all at y 150. That is a 160
        // px leftward drag over 200 ms on a 300 px wide pager.
        pager.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, 150, 0));
        pager.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 150, 0));
        pager.onTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 90, 150, 0));
        // The snap animation runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Nothing draws the view here, and drawing is what normally calls computeScroll, so it is
        // called directly to bring the scroll to its final position.
        pager.computeScroll();
        pager.computeScroll();

        // Position 1 is the second row. The check uses containsAll because the incoming row also
        // reports its own cell.
        assertEquals(1, pager.getCurrentPosition());
        // The row pager coming in also reports its own first cell ("attached 1/0 1/0").
        assertTrue(events.containsAll(Arrays.asList("detached 0/0", "attached 1/0")));
    }

    @Test
    public void scrapViewGoesOnlyToCellOfItsViewType() {
        // A plain DirectionalPager with no rows, used to test view recycling on its own.
        DirectionalPager pager = new DirectionalPager(RuntimeEnvironment.getApplication());
        // Two view types: text cells at even indexes, image cells at odd ones.
        List<String> cells = Arrays.asList("cell 0", "cell 1", "cell 2");
        // The resource id 0 is never inflated, because getView is overridden.
        pager.setAdapter(new ArrayAdapter<String>(pager.getContext(), 0, cells) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Positions 0 and 2 get type 0 (text), and position 1 gets type 1 (image).
                return position % 2;
            }

            @Override
            public View getView(int position, View convert, ViewGroup parent) {
                if (getItemViewType(position) == 1) {
                    // The convert view is cast to ImageView, so a TextView handed over as scrap
                    // for an odd position would fail here.
                    return convert != null ? (ImageView) convert : new ImageView(parent.getContext());
                }
                TextView view = convert != null ? (TextView) convert : new TextView(parent.getContext());
                view.setText(getItem(position));
                return view;
            }
        });
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 300);
        // The TextView for cell 0, kept so the test can check that the same object comes back for
        // cell 2.
        View first = pager.getSelectedView();

        // Leaving cell 0 releases its TextView as scrap. Cell 1 must still get an ImageView; cell
        // 2, of the same type, must get that TextView back, rebound to "cell 2".
        pager.scrollToPosition(1);
        assertTrue(pager.getSelectedView() instanceof ImageView);
        pager.scrollToPosition(2);

        assertSame(first, pager.getSelectedView());
        assertEquals("cell 2", ((TextView) first).getText());
    }
}
