package com.ralvavan.dp.reader.gui.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's menu bar: its bookmark items (11 bookmark toggle, 12 bookmark note, 13 show
 * bookmarks) are the buttons of the bookmark factory; in the phone dropdown they are reached
 * through the popup, and the other items ask the reader for their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {

    private Activity activity;
    private final Map<Integer, Button> bookmarkButtons = new HashMap<Integer, Button>();
    private final int[] clicks = new int[14];
    private View actionsView;
    private int actionsType;

    /** Builds each bookmark button once, as the bookmark factory keeps its views. */
    private final MenuBar.CreateMenuItemListener bookmarkFactory = new MenuBar.CreateMenuItemListener() {
        @Override
        public View createMenuItem(final int type) {
            if (!bookmarkButtons.containsKey(type)) {
                Button button = new Button(activity);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicks[type]++;
                    }
                });
                bookmarkButtons.put(type, button);
            }
            return bookmarkButtons.get(type);
        }
    };

    private final MenuBar.MenuBarListener reader = new MenuBar.MenuBarListener() {
        @Override
        public String getTitle() {
            return "Sample issue";
        }

        @Override
        public void onActionsRequested(View v, int type, Collection<AveActionDescription> actions) {
            actionsView = v;
            actionsType = type;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static MenuBarDescription description(int... types) {
        MenuBarDescription description = new MenuBarDescription();
        for (int type : types) {
            MenuBarItemDescription item = new MenuBarItemDescription();
            item.setType(type);
            description.addItem(item);
        }
        return description;
    }

    private static boolean contains(View root, View view) {
        if (root == view) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (contains(((ViewGroup) root).getChildAt(i), view)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void bookmarkItemsOfTheBarAreTheBookmarkFactorysButtons() {
        MenuBar bar = new MenuBar(activity, MenuBar.Layout2.DEFAULT_LAYOUT, description(11, 13), reader, bookmarkFactory, false);

        assertTrue(contains(bar, bookmarkButtons.get(11)));
        assertTrue(contains(bar, bookmarkButtons.get(13)));
        assertNull(bookmarkButtons.get(12));
    }

    @Test
    public void inThePhoneDropdownABookmarkItemChosenInThePopupClicksTheFactorysButton() {
        MenuBar bar = new MenuBar(activity, MenuBar.Layout2.PHONE_DROPDOWN, description(1, 11, 13), reader, bookmarkFactory, false);

        // The bookmark toggle is no item of the bar's row: it is reached through the popup.
        assertNull(bookmarkButtons.get(11));
        assertTrue(bar.onMenuItemClick(new RoboMenuItem(11)));
        assertEquals(1, clicks[11]);
        assertEquals(0, clicks[13]);

        // Another item of the popup asks the reader for its actions, from the "more" button.
        assertTrue(bar.onMenuItemClick(new RoboMenuItem(1)));
        assertEquals(1, actionsType);
        assertNotNull(actionsView);

        // An id that no item has is left.
        assertFalse(bar.onMenuItemClick(new RoboMenuItem(20)));
    }
}
