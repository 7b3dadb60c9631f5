/*
 * Builds a TopNavigationBar on a Robolectric activity and logs, into one shared list of strings,
 * the calls of its navigation-bar listener and of a ReaderEventListener registered on the EventBus
 * singleton. Each test clicks children of the bar and compares the whole list with the expected
 * order. setUp registers the overlay and tearDown unregisters it, so the shared bus does not carry
 * a listener from one test into the next.
 */
package com.ralvavan.dp.reader.gui.navigationbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.events.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The top navigation bar of the reader: next and previous go to the navigation while enabled, a
 * disabled one stops the navigation, and the search button asks the overlay for its search panel.
 */
@RunWith(RobolectricTestRunner.class)
public class TopNavigationBarTest {

    /**
     * Both listeners append here in call order, and the tests compare the whole list, so any extra
     * or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<String>();
    private TopNavigationBar bar;

    /**
     * Only onItemEvent is logged, as "item " plus its id; the flags variant logs nothing.
     */
    private final ReaderEventListener overlay = new ReaderEventListener() {
        @Override
        public void onItemEvent(int eventId, Object param) {
            events.add("item " + eventId);
        }

        @Override
        public void onItemEventFlags(int eventId, boolean param0, boolean param1, Object param2) {
        }
    };

    @Before
    public void setUp() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new TopNavigationBar(reader);
        // Started, changed and stopped are tagged by whether the navigator passed is the bar
        // itself, so the expected list also checks that the bar reports itself. Ended is logged
        // without that check, and the page-turn, cancel and reset callbacks log nothing.
        bar.setNavigationBarListener(new INavigationBarListener() {
            public void onNavigationStarted(Object navigator) {
                events.add(navigator == bar ? "started" : "started elsewhere");
            }

            public void onNavigationChanged(Object navigator) {
                events.add(navigator == bar ? "changed" : "changed elsewhere");
            }

            public void onNavigationEnded(Object navigator) {
                events.add("ended");
            }

            public void onNavigationStopped(Object navigator) {
                events.add(navigator == bar ? "stopped" : "stopped elsewhere");
            }

            public void onPageTurnStarted() {
            }

            public void onPageTurnEnded() {
            }

            public void onNavigationCancelled() {
            }

            public void onNavigationReset() {
            }
        });
        EventBus.getInstance().register(ReaderEventListener.class, overlay);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(ReaderEventListener.class, overlay);
    }

    /**
     * Clicks the first child inside the bar's child at that index, and does nothing when that
     * group is empty. The cast throws ClassCastException if the bar's child is not a ViewGroup.
     */
    private void click(int child) {
        ViewGroup group = (ViewGroup) bar.getChildAt(child);
        if (group.getChildCount() > 0) {
            group.getChildAt(0).performClick();
        }
    }

    @Test
    public void nextAndPreviousGoToTheNavigationOnlyWhileEnabled() {
        bar.setNextEnabled(true);
        bar.setPreviousEnabled(true);
        // With both enabled, child 2 logs "changed" and child 0 logs "started". Once next is
        // disabled, the same click on child 2 logs "stopped" instead of "changed".
        click(2);
        click(0);
        bar.setNextEnabled(false);
        click(2);

        List<String> expected = new ArrayList<String>();
        expected.add("changed");
        expected.add("started");
        expected.add("stopped");
        assertEquals(expected, events);
    }

    @Test
    public void searchButtonAsksTheOverlayForTheSearchPanel() {
        // Child 3 itself is clicked, not a view inside it; only item event 4 is expected and no
        // navigation callback.
        bar.getChildAt(3).performClick();

        List<String> expected = new ArrayList<String>();
        expected.add("item 4");
        assertEquals(expected, events);
    }
}
