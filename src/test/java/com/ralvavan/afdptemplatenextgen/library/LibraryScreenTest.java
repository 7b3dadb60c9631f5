package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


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

    @Test
    public void titleLibraryListsOnlyTheIssuesOfItsTitle() throws Exception {
        ContentServer server = AppStart.start();
        AppStart.keepSampleIssue(server, true);
        // The library also holds a later issue of another title (the server's "nature-1").
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", "nature-1");
        fields.put("name", "Wolves of the north");
        fields.put("titleId", "nature");
        fields.put("titleBundleId", "nature");
        fields.put("titleName", "Nature Monthly");
        fields.put("publicationDate", 1701000000L);
        Issue nature = Issue.fromRemoteIssue(new Publication(fields));
        nature.setInLibrary(true);
        KioskKitController.getInstance(RuntimeEnvironment.getApplication()).saveIssue(nature, false);
        // Offline, the title's library lists the library issues kept in the cache.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextGenIssuesLibraryActivity.class);
        intent.putExtra("currentTitleId", "history");
        intent.putExtra("currentTitleName", "History Magazine");
        NextGenIssuesLibraryActivity library = Robolectric.buildActivity(NextGenIssuesLibraryActivity.class, intent).setup().visible().get();

        // The screen shows the first cell of the list (the latest issue).
        AppStart.await(() -> !AppStart.texts(library.findViewById(R.id.swipe_container_issue)).isEmpty());
        List<String> texts = AppStart.texts(library.findViewById(R.id.swipe_container_issue));
        assertTrue(texts.toString(), texts.contains("Sample issue: the Roman roads"));
        assertFalse(texts.toString(), texts.contains("Wolves of the north"));
    }
}
