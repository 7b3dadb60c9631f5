package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.dp.reader.gui.browsebar.SearchBrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.TocBrowseBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.gui.navigationbar.TopNavigationBar;
import com.ralvavan.utils.widgets.ClearableEditText;

import es.rba.historianationalgeographic.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The bars of the reader: a tap on the page shows them and the next one hides them; an item of the
 * menu bar opens what its type names (the page settings, and the contents and the search of the
 * menu bar that the reader builds for an issue without its own, whose field a quick tap on its
 * clear button empties, without a long click); the reader's navigation mode brings the top
 * navigation bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ReaderOverlayManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The shown view of the id in a window over the reader's (a popup), or null. */
    private static View inPopups(int id) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            View view = window.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aTapShowsTheMenuBarWhoseSettingsItemOpensThePageSettingsAndTheNextTapHidesIt() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(SampleIssue.serverData(folder.getRoot(), SampleIssue.MENU_BAR)), "READER-0006");
        assertNull(ReaderScreen.find(reader, MenuBar.class));

        SampleReader.tap(reader, 0.5f, 0.5f);
        assertNull(inPopups(R.id.afdpreaderZoomMaxSeek));
        ReadIssueTest.chooseMenuItem(reader, "Page settings");
        assertNotNull(inPopups(R.id.afdpreaderZoomMaxSeek));

        SampleReader.tap(reader, 0.5f, 0.5f);
        assertNull(ReaderScreen.find(reader, MenuBar.class));
    }

    @Test
    public void theContentsAndSearchItemsOfTheDefaultMenuBarOpenTheirPanels() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(SampleIssue.serverData(folder.getRoot(), null)), "READER-0006");

        SampleReader.tap(reader, 0.5f, 0.5f);
        ReadIssueTest.chooseMenuItem(reader, reader.getString(R.string.afdpreadermodel_menubar_item_show_toc));
        assertTrue(ReaderScreen.find(reader, TocBrowseBar.class).isShown());

        SampleReader.tap(reader, 0.5f, 0.5f);
        ReadIssueTest.chooseMenuItem(reader, reader.getString(R.string.afdpreadermodel_menubar_item_search));
        assertTrue(ReaderScreen.find(reader, SearchBrowseBar.class).isShown());
    }

    @Test
    public void aQuickTapOnTheSearchFieldsClearButtonEmptiesItWithoutALongClick() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(SampleIssue.serverData(folder.getRoot(), null)), "READER-0006");
        SampleReader.tap(reader, 0.5f, 0.5f);
        ReadIssueTest.chooseMenuItem(reader, reader.getString(R.string.afdpreadermodel_menubar_item_search));
        ClearableEditText field = ReaderScreen.find(ReaderScreen.find(reader, SearchBrowseBar.class), ClearableEditText.class);
        field.setText("sea");
        int[] longClicks = new int[1];
        field.setOnLongClickListener(v -> ++longClicks[0] > 0);

        // Down and up 50 ms apart on the clear button at the field's end.
        float x = field.getWidth() - field.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, field.getHeight() / 2f, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, field.getHeight() / 2f, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("", field.getText().toString());
        assertEquals(0, longClicks[0]);
        assertFalse(field.isPressed());
    }

    @Test
    public void navigationModeOfTheReaderShowsTheTopNavigationBarAndLeavingItHidesIt() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        assertNull(ReaderScreen.find(reader, TopNavigationBar.class));

        reader.getNavigationManager().setSnapEnabled(true);
        ReaderScreen.idle();
        assertNotNull(ReaderScreen.find(reader, TopNavigationBar.class));

        reader.getNavigationManager().setSnapEnabled(false);
        ReaderScreen.idle();
        assertNull(ReaderScreen.find(reader, TopNavigationBar.class));
    }
}
