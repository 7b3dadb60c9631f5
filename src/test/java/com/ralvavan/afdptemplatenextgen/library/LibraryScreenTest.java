package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;


/**
 * Job 7: a title's library, opened as a library title card opens it (the title and an issue kept
 * in the kiosk cache), shows its list under the title's name.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    @Test
    public void titleLibraryShowsItsListUnderTheTitleName() throws Exception {
        ContentServer server = AppStart.start();
        AppStart.keepSampleIssue(server, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextGenIssuesLibraryActivity.class);
        intent.putExtra("currentTitleId", "history");
        intent.putExtra("currentTitleName", "History Magazine");
        NextGenIssuesLibraryActivity library = Robolectric.buildActivity(NextGenIssuesLibraryActivity.class, intent).setup().visible().get();

        // The screen builds its list (its refresh spinner reads spinner_colors) under the
        // title's name; the title's issues page comes from the server, whose sealed reply the
        // app cannot read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("History Magazine", library.getTitle().toString());
        assertTrue(library.findViewById(R.id.swipe_container_issue).isShown());
    }
}
