package com.ralvavan.dp.reader.glasspane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.BookmarksAndNotesTest;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.sdk.ReaderModel;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import es.rba.historianationalgeographic.android.R;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's glasspane, in an app whose setting afsmt_activate_glasspane is on: a tap on the
 * page shows its bars in place of the overlay's, the thumbnails of the pages with their images (a
 * thumbnail turns the reader to its page: here p3, in a copy of the sample issue whose second
 * article holds p2 and p3, the second page of another article, its quiz shown; from that article,
 * the first article's page), and the toolbar's items open their bars. A reader closed takes its
 * bookmarks bar off the bus and its annotation manager.
 */
@RunWith(RobolectricTestRunner.class)
// The app with the setting on runs in a sandbox of its own (listing the package of the launch that
// reads the setting makes Robolectric build one): the objects that other tests' apps leave there
// keep Robolectric's own shadow of their resources, which could not answer as this one does.
@Config(qualifiers = "w400dp-h3000dp", shadows = GlasspaneTest.GlasspaneSetting.class,
        instrumentedPackages = "com.ralvavan.afdptemplatemodule.utils")
public class GlasspaneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The app's setting afsmt_activate_glasspane on, as an app built with the glasspane has it. */
    @Implements(Resources.class)
    public static class GlasspaneSetting extends ShadowResources {

        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            return id == R.bool.afsmt_activate_glasspane || reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    private static <T extends View> List<T> collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Chooses the toolbar's item of that title. */
    private static void chooseItem(ReaderActivity reader, Toolbar toolbar, String title) {
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        SampleReader.settle(reader);
    }

    /** A tap on the page, then the thumbnail is touched. */
    private static void touchThumbnail(ReaderActivity reader, View thumbnail) {
        SampleReader.tap(reader, 0.5f, 0.5f);
        long now = SystemClock.uptimeMillis();
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        SampleReader.settle(reader);
    }

    @Test
    public void aTapShowsTheBarsWithThePagesThumbnailsAndTheToolbarsItemsOpenTheirBars() throws Exception {
        File data = SampleIssue.serverData(folder.getRoot(), SampleIssue.MENU_BAR);
        // The second article holds p2 and p3.
        File document = new File(data, "issues/sample/document.xml");
        FileUtils.writeStringToFile(document, FileUtils.readFileToString(document, StandardCharsets.UTF_8).replaceAll(
                "(?s)(<page index=\"p2\".*?</page>)(.*?)(<page index=\"p3\")", "$2$1$3"), StandardCharsets.UTF_8);
        ReaderActivity reader = IssueScreens.read(AppStart.home(data), "READER-0006");
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);
        UserInterfaceService ui = (UserInterfaceService) reader.getService(9);
        Glasspane glasspane = reader.getGlasspane();
        assertNotNull(glasspane);
        assertFalse(ui.isVisible());

        SampleReader.tap(reader, 0.5f, 0.5f);
        assertTrue(ui.isVisible());
        // The overlay's menu bar is not built beside the glasspane's toolbar, the action bar, with
        // the menu bar's seven items.
        assertTrue(collect(reader.getWindow().getDecorView(), MenuBar.class, new ArrayList<>()).isEmpty());
        Toolbar toolbar = collect(glasspane.getBar(1).getView2(), Toolbar.class, new ArrayList<>()).get(0);
        assertEquals(7, toolbar.getMenu().size());

        // The thumbnails of the three pages, each showing its page's thumbnail image.
        DocumentThumbnailsBrowserView thumbnails = (DocumentThumbnailsBrowserView) glasspane.getBar(2).getView2();
        assertEquals(3, thumbnails.pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            String image = thumbnails.cellCache.getItem(i, 0).imagePath;
            assertEquals(reader.getPage(i, 0).getThumbnail(), image);
            assertTrue(image.endsWith("thumbnails/p" + (i + 1) + ".png"));
            assertTrue(new java.io.File(image).isFile());
        }
        List<DocumentThumbnailsBrowserView.ThumbnailImageView> cells =
                collect(thumbnails, DocumentThumbnailsBrowserView.ThumbnailImageView.class, new ArrayList<>());

        // The items open the settings, the contents and the search bars, and list the bookmarks.
        chooseItem(reader, toolbar, "Page settings");
        assertTrue(glasspane.getBar(101).isShown());
        chooseItem(reader, toolbar, "Contents");
        assertTrue(glasspane.getBar(3).isShown());
        chooseItem(reader, toolbar, "Search");
        assertTrue(glasspane.getBar(4).isShown());
        // Once the search service has the issue (queued, it says so to the search bar, then
        // indexed), a word typed lists its results.
        SampleReader.runSearchServices();
        SampleReader.settle(reader);
        ReaderScreen.find(glasspane.getBar(4).getView2(), EditText.class).setText("sea");
        ListView results = ReaderScreen.find(glasspane.getBar(4).getView2(), ListView.class);
        AppStart.await(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // A result's snippet takes the theme's accent color, apart from its page label.
        View row = results.getAdapter().getView(0, null, results);
        assertEquals(reader.getReaderTheme().getAccentColor(),
                ((TextView) row.findViewById(R.id.afdpreaderengine_search_item_view_text)).getCurrentTextColor());
        chooseItem(reader, toolbar, reader.getString(R.string.afdpreadermodel_menubar_item_showbookmarks));
        assertTrue(glasspane.getBar(6).isShown());

        // The thumbnail of the third page turns the reader there, the second article's second page.
        touchThumbnail(reader, cells.get(2));

        assertEquals("p3", reader.getReaderView().getCurrentPage().getId());
        assertEquals(1, reader.getReaderView().getCurrentPageIndex());
        assertTrue(reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("p3-quiz").isDisplayed());
        assertFalse(ui.isVisible());
        List<Integer> kinds = new ArrayList<Integer>();
        for (ReaderModel.ReaderItem event : events) {
            kinds.add(event.getIndex());
        }
        // The location chosen in the bar reaches the reader's event bus.
        assertTrue(kinds.toString(), kinds.contains(1034));

        // From the second article's first page, the thumbnail of the first article's page: shown.
        touchThumbnail(reader, cells.get(1));
        assertEquals("p2", reader.getReaderView().getCurrentPage().getId());
        touchThumbnail(reader, cells.get(0));
        assertEquals("p1", reader.getReaderView().getCurrentPage().getId());
        assertTrue(reader.getReaderView().getCurrentLayoutContainer().isShown());
    }

    @Test
    public void aClosedReadersBookmarksBarNoLongerTakesTheDeletionsOfBookmarkRows() throws Exception {
        Bundle options = new Bundle();
        options.putSerializable("ExtraGlasspaneBars", Glasspane.barClassNames);
        BookmarksAndNotesTest.assertClosedReaderKeepsABookmarkThatARowReports(folder.newFolder(), options);
    }
}
