/*
 * Two Robolectric tests of the store list. The first opens the app's home and, once the store
 * texts appear, checks the grid cells' sizes, the loaded cover image and the contrast of a cell's
 * name. It does the contrast check by drawing the window into a bitmap and reading its pixels. It
 * then checks the issues the kiosk controller keeps for the "history" title and the intent the
 * list header starts. The second test lays out a bare RecyclerView whose Rows adapter also serves
 * its own sticky headers, and checks that the first row sits below the header.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderAdapter;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderDecoration;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Browse the store (job 2): the home the launcher opens shows, on its store tab, the elements of
 * the server's store model: the issues of a title, a category, grids (one autofilled, one not) and
 * a spotlight card; a grid's cells share the screen's width in columns; a cover holds its image,
 * which the server's image service gives (Fresco decodes it in Robolectric's native graphics); a
 * list's header opens the whole list (its title's detail). The issues shown are kept with their title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class HomeScreenTest {

    @Test
    public void storeTabListsTheCatalogAndAHeaderOpensTheWholeList() throws Exception {
        Activity home = AppStart.home();
        View store = home.findViewById(R.id.store_element_recycler_view);
        List<String> expected = Arrays.asList("History Magazine", "Sample issue: the Roman roads", "The silk road",
                "Culture", "Nature Monthly", "Spotlight", "Science");
        // The wait ends once every expected text shows anywhere under the store list; their order
        // and any other texts don't matter.
        AppStart.await(() -> AppStart.texts(store).containsAll(expected));
        for (String grid : Arrays.asList("Nature Monthly", "Science")) {
            // The grid's title text is two levels below the element view that holds that grid's
            // own recycler_view, so the lookup climbs to the grandparent first.
            ViewGroup cells = ((View) AppStart.textView(store, grid).getParent().getParent()).findViewById(R.id.recycler_view);
            AppStart.await(() -> cells.getChildCount() > 0);
            View cover = cells.getChildAt(0).findViewById(R.id.item_cell_view_asyncimage);
            // Only the first cell is checked: a non-zero size no wider than its grid shows the
            // columns split the grid's width instead of overflowing it.
            assertTrue(grid, cover.getWidth() > 0 && cover.getHeight() > 0 && cover.getWidth() <= cells.getWidth());
        }
        SimpleDraweeView cover = ((View) AppStart.textView(store, "Sample issue: the Roman roads").getParent())
                .findViewById(R.id.item_cell_view_asyncimage);
        // The wait ends only when the drawee's hierarchy holds an image, which needs the image
        // service's answer and a successful decode.
        AppStart.await(() -> cover.getHierarchy().hasImage());
        // A cell's name is drawn in a colour that stands out from its card's.
        View window = home.getWindow().getDecorView();
        // The whole decor view is drawn into an ARGB bitmap, so the checks below read rendered
        // pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        View name = AppStart.textView(store, "Sample issue: the Roman roads");
        int[] at = new int[2];
        name.getLocationInWindow(at);
        Set<Integer> colours = new HashSet<>();
        // Each pixel inside the name's bounds is read, with x and y in window coordinates from
        // getLocationInWindow, matching the bitmap's origin.
        for (int x = at[0]; x < at[0] + name.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + name.getHeight(); y++) {
                colours.add(screen.getPixel(x, y));
            }
        }
        // One colour alone would mean the text can't be told from the card behind it.
        assertTrue(colours.toString(), colours.size() > 1);
        // The issues shown are kept with their title (in the kiosk's background), which lists
        // them again from the cache.
        AppStart.await(() -> KioskKitController.getInstance(home).getTitleIssues("history").size() == 2);
        List<String> kept = new ArrayList<>();
        for (Issue issue : KioskKitController.getInstance(home).getTitleIssues("history")) {
            kept.add(issue.getName());
        }
        assertEquals(Arrays.asList("The silk road", "Sample issue: the Roman roads"), kept);

        ((View) AppStart.textView(store, "History Magazine").getParent()).performClick();
        // getNextStartedActivity only reports the intent without launching it, so the header's
        // target is checked through its extras.
        Intent seeAll = shadowOf(home).getNextStartedActivity();
        assertEquals(NextGenDetailActivity.class.getName(), seeAll.getComponent().getClassName());
        assertEquals("history", seeAll.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Title.class, seeAll.getSerializableExtra("EXTRA_ITEM_CLASS"));
    }

    @Test
    public void aStickyHeaderDecorationBuiltWithoutAdapterAndGivenOneReservesTheHeaders() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Rows rows = new Rows();
        list.setAdapter(rows);
        // The decoration is built with no adapter and given one afterwards, the path this test
        // covers.
        StickyHeaderDecoration decor = new StickyHeaderDecoration();
        decor.setHeaderAdapter(rows);
        list.addItemDecoration(decor);
        activity.setContentView(list);
        // Exact specs fix the list at 400 by 800 px; layout places the rows, and draw runs the
        // item decoration.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        list.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));

        // Rows are 100 px high under a 50 px header, so a top of 50 shows the decoration reserved
        // the header's height above the first row.
        assertEquals(50, list.getChildAt(0).getTop());
    }

    /** Three rows under one header 50 px high. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public String getHeaderId(int position) {
            // The same id for every position puts all three rows under one header.
            return "issues";
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int type) {
            View header = new View(parent.getContext());
            // This 50 px height is the offset the test expects above the first row.
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(header) {
            };
        }

        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }
}
