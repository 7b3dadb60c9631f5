package com.ralvavan.dp.reader.glasspane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.sdk.ReaderModel;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's glasspane, when the launch asks for its bars as the app does with the glasspane
 * activated (ReaderFactory's clear()): a tap on the page shows its bars in place of the overlay's,
 * and a thumbnail of the browse bar turns the reader to its page.
 */
@RunWith(RobolectricTestRunner.class)
public class GlasspaneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();


    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void tapShowsTheBarsAndAThumbnailTurnsToItsPage() throws Exception {
        Bundle options = new Bundle();
        options.putSerializable("ExtraGlasspaneBars", Glasspane.barClassNames);
        ReaderActivity reader = SampleReader.open(folder.getRoot(), options);
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);
        UserInterfaceService ui = (UserInterfaceService) reader.getService(9);
        Glasspane glasspane = reader.getGlasspane();
        assertNotNull(glasspane);
        assertFalse(ui.isVisible());

        SampleReader.tap(reader, 0.5f, 0.5f);
        SampleReader.settle(reader);
        assertTrue(ui.isVisible());
        assertTrue(glasspane.getBar(1).getView2().isShown());
        DocumentThumbnailsBrowserBar thumbnails = (DocumentThumbnailsBrowserBar) glasspane.getBar(2);
        assertTrue(thumbnails.getView2().isShown());
        // The overlay's menu bar is not built beside the glasspane's toolbar.
        List<View> menuBars = new ArrayList<View>();
        collect(reader.getWindow().getDecorView(), MenuBar.class, menuBars);
        assertTrue(menuBars.isEmpty());
        // The toolbar is the action bar, with the document's six menu bar items.
        List<View> toolbars = new ArrayList<View>();
        collect(glasspane.getBar(1).getView2(), android.support.v7.widget.Toolbar.class, toolbars);
        assertEquals(6, ((android.support.v7.widget.Toolbar) toolbars.get(0)).getMenu().size());

        // The thumbnail of the second article's page.
        List<View> cells = new ArrayList<View>();
        collect(thumbnails.getView2(), DocumentThumbnailsBrowserView.ThumbnailImageView.class, cells);
        DocumentThumbnailsBrowserView.ThumbnailImageView second = null;
        for (View cell : cells) {
            if (((DocumentThumbnailsBrowserView.ThumbnailImageView) cell).pageIndex == 1) {
                second = (DocumentThumbnailsBrowserView.ThumbnailImageView) cell;
            }
        }
        assertNotNull(second);
        long now = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        SampleReader.settle(reader);

        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertFalse(ui.isVisible());
        List<Integer> kinds = new ArrayList<Integer>();
        for (ReaderModel.ReaderItem event : events) {
            kinds.add(event.getIndex());
        }
        // The location chosen in the bar reaches the reader's event bus.
        assertTrue(kinds.toString(), kinds.contains(1034));
    }
}
