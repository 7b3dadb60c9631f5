package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Job 7: a title's library, opened as a library title card opens it (the title and an issue kept
 * in the kiosk cache), shows the title and asks for its library issues.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    @Test
    public void titleLibraryShowsTheTitleAndAsksForItsIssues() throws Exception {
        ContentServer server = AppStart.start();
        try {
            AppStart.keepSampleIssue(server, true);
            int before = server.getOperations().size();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextGenIssuesLibraryActivity.class);
            intent.putExtra("currentTitleId", "history");
            intent.putExtra("currentTitleName", "History Magazine");
            NextGenIssuesLibraryActivity library = Robolectric.buildActivity(NextGenIssuesLibraryActivity.class, intent).setup().visible().get();

            // Once the title is loaded (from the kiosk cache), the page of its library issues is
            // asked of the server, whose sealed reply the app cannot read (issue 4).
            AppStart.await(() -> server.getOperations().subList(before, server.getOperations().size())
                    .contains("issue/getPurchased"));
            assertEquals("History Magazine", library.getTitle().toString());
        } finally {
            server.stop();
        }
    }
}
