/*
 * Maps parallel id and title arrays to registered tabs and exposes only the entries whose tab is
 * registered and enabled, in array order. Positions in the visible lists are turned back into tabs
 * by matching the visible title against the titles array.
 */
package com.ralvavan.afdptemplatemodule.navigation;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TabCollection {

    protected String[] ids;
    protected String[] titles;

    Map<String, Tab> tabs = new LinkedHashMap<>();
    List<String> visibleTitles = new ArrayList<>();
    List<String> visibleIds = new ArrayList<>();

    public TabCollection(String[] ids, String[] titles) {
        this.ids = ids;
        this.titles = titles;
    }

    public Tab getTabByKey(String key) {
        return tabs.get(key);
    }

    public List<String> getVisibleTitles() {
        refresh();
        return visibleTitles;
    }

    public List<String> getVisibleIds() {
        refresh();
        return visibleIds;
    }

    // Rebuilds the visible lists from the registered tabs that are enabled.
    public void refresh() {
        // Rebuilds only when a list is empty, so once the lists are filled they are cached, and
        // later addTab calls or isEnabled changes are not reflected. Entries beyond the shorter
        // array are skipped.
        if (visibleTitles.isEmpty() || visibleIds.isEmpty()) {
            visibleTitles.clear();
            visibleIds.clear();
            int length = Math.min(titles.length, ids.length);
            for (int i = 0; i < length; ++i) {
                Tab tab = getTabByKey(ids[i]);
                if (tab != null && tab.isEnabled()) {
                    visibleTitles.add(titles[i]);
                    visibleIds.add(ids[i]);
                }
            }
        }
    }

    public Tab getTabByTitle(String title) {
        int matchedPosition = -1;
        // Titles are compared ignoring case and the first match wins, so when two titles differ
        // only in case, the earlier one's id is used.
        for (int i = 0; i < titles.length && matchedPosition == -1; ++i) {
            if (titles[i].equalsIgnoreCase(title)) {
                matchedPosition = i;
            }
        }
        return tabs.get(ids[matchedPosition]);
    }

    /**
     * Example: ids home, news, shop with titles Home, News, Shop, where only home and shop are
     * registered and enabled, give visible titles Home, Shop. Position 1 then gives Shop, title
     * index 2 and key shop.
     */
    public Tab getTabAt(int position) {
        return getTabByTitle(getVisibleTitles().get(position));
    }

    public Fragment getFragment(int position) {
        String title = getVisibleTitles().get(position);
        Tab tab = getTabAt(position);
        if (tab != null) {
            return tab.createFragment(title);
        } else {
            return null;
        }
    }

    public void addTab(Tab tab) {
        tabs.put(tab.getKey(), tab);
    }
}
