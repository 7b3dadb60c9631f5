package com.ralvavan.dp.kiosksearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.dp.kiosksearch.activity.SearchKioskActivity;
import com.ralvavan.dp.kiosksearch.view.items.SearchIssueItemView;
import com.ralvavan.dp.kiosksearch.view.items.SearchPageItemView;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Search the kiosk (job 8) from the home's search action: a query lists the count and the issues
 * that hold it, each later query of the screen is answered too, an issue opens its pages that hold
 * the query, and a page opens the issue at it.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskSearchTest {

    @Test
    public void homeSearchFindsTheIssueAndItsPageAndOpensThePage() throws Exception {
        Activity home = AppStart.home();
        shadowOf(home).clickMenuItem(R.id.action_search);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchKioskActivity.class.getName(), started.getComponent().getClassName());
        SearchKioskActivity search = Robolectric.buildActivity(SearchKioskActivity.class, started).setup().get();

        // A word of the issue's description, then a word only in its page text.
        submit(search, "roman");
        AppStart.await(() -> rows(search).size() == 2);
        submit(search, "welcome");
        try { AppStart.await(() -> rows(search).size() == 2 && rows(search).get(1) instanceof SearchIssueItemView); } finally { RecyclerView l = search.findViewById(R.id.search_fragment_root_view).findViewById(R.id.search_content_view); System.out.println("DEBUGR " + rows(search) + " " + l + " " + (l == null ? null : l.getAdapter().getItemCount()) + " " + search.getSupportFragmentManager().getFragments()); }

        // The issue opens its pages that hold the word, under its header and count.
        rows(search).get(1).performClick();
        AppStart.await(() -> rows(search).size() > 2 && rows(search).get(2) instanceof SearchPageItemView);

        // The page opens the issue at it (the app's deep link).
        rows(search).get(2).performClick();
        Intent page = AppStart.next(search).getIntent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
    }

    private static void submit(SearchKioskActivity search, String query) {
        EditText field = search.findViewById(R.id.search_edittext);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The rows of the results shown, laid out as the screen lays them out. */
    private static List<View> rows(SearchKioskActivity search) {
        View root = search.findViewById(R.id.search_fragment_root_view);
        RecyclerView list = root.findViewById(R.id.search_content_view);
        List<View> rows = new ArrayList<>();
        if (list == null) {
            return rows;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
