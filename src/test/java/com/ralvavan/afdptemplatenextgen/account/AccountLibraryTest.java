package com.ralvavan.afdptemplatenextgen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;

import es.rba.historianationalgeographic.android.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 7 and 9: the drawer's Library, through a title's card, lists that title's issues of the
 * account logged in with (its library on the server), each once when opened again; after a log
 * out it lists none of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AccountLibraryTest {

    @Test
    public void libraryListsTheAccountsIssuesUntilLogOut() throws Exception {
        Activity home = AppStart.home();
        AccountTest.logIn(home, "reader@example.org", "kiosk-reader");

        List<String> loggedIn = titleLibrary(home);
        assertTrue(loggedIn.contains("The silk road"));
        assertFalse(loggedIn.contains("Wolves of the north"));
        // Opened again, it lists each issue once.
        assertEquals(1, Collections.frequency(titleLibrary(home), "The silk road"));

        Dialog logout = AccountTest.open(home);
        logout.findViewById(R.id.logoutBtn).performClick();
        AppStart.await(() -> !logout.isShowing());
        List<String> afterLogOut = titleLibrary(home);
        assertFalse(afterLogOut.contains("The silk road"));
        assertTrue(afterLogOut.contains(home.getString(R.string.afsmt_empty_content)));
    }

    /** Opens the History title's library from the drawer's Library and returns what it lists. */
    private static List<String> titleLibrary(Activity home) {
        IssueScreens.drawer(home, "Library");
        AppStart.await(() -> home.findViewById(R.id.library_list_view) != null
                && AppStart.textView(home.findViewById(R.id.library_list_view), "History Magazine") != null);
        View card = AppStart.textView(home.findViewById(R.id.library_list_view), "History Magazine");
        while (!(card instanceof LibraryTitleItemView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Activity library = AppStart.next(home);
        AppStart.await(() -> library.findViewById(R.id.swipe_container_issue) != null);
        AppStart.await(() -> !((SwipeRefreshLayout) library.findViewById(R.id.swipe_container_issue)).isRefreshing());
        List<String> texts = AppStart.texts(library.getWindow().getDecorView());
        library.finish();
        return texts;
    }
}
