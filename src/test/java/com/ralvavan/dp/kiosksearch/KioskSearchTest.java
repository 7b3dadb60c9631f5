package com.ralvavan.dp.kiosksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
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
 * Search the kiosk (job 8) from the home's search action (shown in its action bar, named Search): a
 * query lists the count and the issues that hold it (by their name or their pages' text), each later
 * query of the screen is answered too, an issue opens its pages that hold the query, and a page
 * opens its issue.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskSearchTest {

    @Test
    public void homeSearchFindsTheIssueAndItsPageAndOpensThePage() throws Exception {
        Activity home = AppStart.home();
        // The search action, shown in the home's action bar and named so.
        AppStart.await(() -> home.findViewById(R.id.action_search) != null && home.findViewById(R.id.action_search).isShown());
        View action = home.findViewById(R.id.action_search);
        assertEquals("Search", action.getContentDescription().toString());
        // Its icon at an icon's size (24 dp), not a dot.
        Rect icon = ((TextView) action).getCompoundDrawables()[0].getBounds();
        int iconSize = Math.round(24 * home.getResources().getDisplayMetrics().density);
        assertTrue(icon.toShortString(), icon.width() >= iconSize && icon.height() >= iconSize);
        action.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchKioskActivity.class.getName(), started.getComponent().getClassName());
        SearchKioskActivity search = Robolectric.buildActivity(SearchKioskActivity.class, started).setup().get();

        // A word of the issue's name, then (the same screen) a word only in its pages' text.
        submit(search, "roman");
        AppStart.await(() -> found(search, "roman"));
        submit(search, "welcome");
        AppStart.await(() -> found(search, "welcome"));

        // The issue opens its pages that hold the word, under its header and count.
        rows(search).get(1).performClick();
        AppStart.await(() -> rows(search).size() > 2 && rows(search).get(2) instanceof SearchPageItemView);

        // The page opens its issue.
        rows(search).get(2).performClick();
        Intent[] issue = {null};
        AppStart.await(() -> issue[0] != null || (issue[0] = shadowOf(search).getNextStartedActivity()) != null);
        assertEquals(NextGenDetailActivity.class.getName(), issue[0].getComponent().getClassName());
        assertEquals("sample", issue[0].getStringExtra("EXTRA_ITEM_ID"));
    }

    private static void submit(SearchKioskActivity search, String query) {
        EditText field = search.findViewById(R.id.search_edittext);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Whether the results shown are those of the query: its count, then the one issue found. */
    private static boolean found(SearchKioskActivity search, String query) {
        List<View> rows = rows(search);
        return rows.size() == 2 && rows.get(1) instanceof SearchIssueItemView
                && ((TextView) rows.get(0).findViewById(R.id.search_counter_textview)).getText().toString().contains("\"" + query + "\"");
    }

    /** The rows of the results that the screen shows. */
    private static List<View> rows(SearchKioskActivity search) {
        View root = search.findViewById(R.id.search_fragment_root_view);
        RecyclerView list = root.findViewById(R.id.search_content_view);
        List<View> rows = new ArrayList<>();
        if (list == null) {
            return rows;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
