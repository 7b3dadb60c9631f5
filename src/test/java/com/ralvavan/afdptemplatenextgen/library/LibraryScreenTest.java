package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: a title's library, opened as a library title card opens it, lists the issue kept there.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    @Test
    public void titleLibraryListsTheKeptIssue() throws Exception {
        ContentServer server = AppStart.start();
        try {
            AppStart.keepSampleIssue(server, true);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextGenIssuesLibraryActivity.class);
            intent.putExtra("currentTitleId", "history");
            intent.putExtra("currentTitleName", "History Magazine");
            NextGenIssuesLibraryActivity library = Robolectric.buildActivity(NextGenIssuesLibraryActivity.class, intent).setup().visible().get();

            RecyclerView list = find(library.getWindow().getDecorView());
            AppStart.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            // Issue cells are of view type 52 (one grid column each).
            System.out.println("items " + list.getAdapter().getItemCount() + " type " + list.getAdapter().getItemViewType(0));
            assertEquals(52, list.getAdapter().getItemViewType(0));
            assertEquals("History Magazine", library.getTitle().toString());
        } finally {
            server.stop();
        }
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
