package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.engine.SwipeTest;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.SearchBrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.TocBrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.apache.commons.io.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Reading an issue: the issue redeemed, downloaded and read from its detail, a tap on the page
 * shows the reader's bars: the spread bar opens the grid of the pages, the menu the table of
 * contents and the search of the issue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ReadIssueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The "more" button of the bar: the image shown that opens its menu. */
    private static View findMoreButton(View view) {
        if (view.getClass() == ImageView.class && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findMoreButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses the menu bar's item of that title, in the menu that its "more" button opens. */
    static void chooseMenuItem(ReaderActivity reader, String title) {
        MenuBar bar = ReaderScreen.find(reader, MenuBar.class);
        assertNotNull("the bars are shown", bar);
        findMoreButton(bar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                menu.getMenu().performIdentifierAction(item.getItemId(), 0);
            }
        }
        SampleReader.settle(reader);
    }

    @Test
    public void aTapShowsTheBarsWithThePageGridTheContentsAndTheSearch() throws Exception {
        // The second article (its first page holding a quiz) has a second page, p4, a copy of p2.
        File data = folder.getRoot();
        FileUtils.copyDirectory(ContentServer.defaultDataDir(), data);
        File document = new File(data, "issues/sample/document.xml");
        String xml = FileUtils.readFileToString(document, StandardCharsets.UTF_8);
        String p4 = xml.replaceAll("(?s).*(<page index=\"p2\".*?</page>).*", "$1").replace("\"p2", "\"p4");
        FileUtils.writeStringToFile(document, xml.replaceAll("(?s)(<page index=\"p3\".*?</page>)", "$1" + p4), StandardCharsets.UTF_8);
        ReaderActivity reader = IssueScreens.read(AppStart.home(data), "READER-0006");
        SampleReader.runSearchServices();

        // The contents: "Read more" opens the second article; a swipe shows its second page.
        SampleReader.tap(reader, 0.5f, 0.5f);
        chooseMenuItem(reader, "Contents");
        TocBrowseBar toc = ReaderScreen.find(reader, TocBrowseBar.class);
        assertTrue(toc.isShown());
        AdapterView<?> entries = ReaderScreen.find(toc, AdapterView.class);
        entries.performItemClick(null, 1, 1);
        SampleReader.settle(reader);
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        chooseMenuItem(reader, "Contents");
        int[] text = new int[2];
        reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("p3-text").getLocationOnScreen(text);
        SwipeTest.swipe(reader, 0.8f, 0.05f, text[1] + 10);
        assertEquals("p4", reader.getReaderView().getCurrentPage().getId());

        // From there (the bars still shown) the search finds "sea" on the first article's second
        // page; a tap on the result turns the reader there at once (the pages are not drawn
        // meanwhile, so no scroll moves on), where it stays once the result is highlighted (2 s
        // later) and after a letter of the search is deleted.
        chooseMenuItem(reader, "Search");
        SearchBrowseBar search = ReaderScreen.find(reader, SearchBrowseBar.class);
        assertTrue(search.isShown());
        ListView results = ReaderScreen.find(search, ListView.class);
        EditText field = ReaderScreen.find(search, EditText.class);
        field.setText("sea");
        for (int i = 0; i < 200 && results.getAdapter() == null; i++) {
            Thread.sleep(25);
            SampleReader.idle();
        }
        assertEquals(1, results.getAdapter().getCount());
        SearchResult found = (SearchResult) results.getAdapter().getItem(0);
        assertEquals(0, found.getArticleId());
        assertEquals(1, found.getSpreadId());
        results.performItemClick(results.getChildAt(0), 0, 0);
        AppStart.await(() -> "p2".equals(reader.getReaderView().getCurrentPage().getId()));
        SampleReader.settle(reader);
        SampleReader.settle(reader);
        SampleReader.settle(reader);
        assertEquals("p2", reader.getReaderView().getCurrentPage().getId());
        SampleReader.tap(reader, 0.5f, 0.5f);
        chooseMenuItem(reader, "Search");
        field.getText().delete(field.length() - 1, field.length());
        SampleReader.settle(reader);
        assertEquals("p2", reader.getReaderView().getCurrentPage().getId());

        // The spread bar's grid button: the grid of the pages, whose cells show a placeholder of
        // the page's shape, then the page's thumbnail; the first cell turns to page 1.
        SampleReader.tap(reader, 0.5f, 0.5f);
        ViewGroup spread = (ViewGroup) ReaderScreen.find(ReaderScreen.find(reader, SpreadNavigationBar.class), SeekBar.class).getParent();
        for (int i = 0; i < spread.getChildCount(); i++) {
            if (spread.getChildAt(i) instanceof ImageView && shadowOf(((ImageView) spread.getChildAt(i)).getDrawable())
                    .getCreatedFromResId() == R.drawable.afdpreader_matrice_view_ic) {
                spread.getChildAt(i).performClick();
            }
        }
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(MatriceViewActivity.class.getName(), started.getComponent().getClassName());
        MatriceViewActivity grid = Robolectric.buildActivity(MatriceViewActivity.class, started).setup().get();
        GridView pages = ReaderScreen.find(grid.getWindow().getDecorView(), GridView.class);
        assertEquals(4, pages.getChildCount());
        ImageView cell = ReaderScreen.find(pages.getChildAt(0), ImageView.class);
        Bitmap placeholder = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        assertNotNull(placeholder);
        AppStart.await(() -> ((BitmapDrawable) cell.getDrawable()).getBitmap() != placeholder);
        pages.performItemClick(pages.getChildAt(0), 0, 0);
        shadowOf(reader).receiveResult(started, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        SampleReader.settle(reader);
        assertEquals("p1", reader.getReaderView().getCurrentPage().getId());
    }
}
