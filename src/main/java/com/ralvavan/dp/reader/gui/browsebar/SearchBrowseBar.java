/*
 * Hosts a search implementation in a translucent pane that forwards chosen results and highlights
 * to the browse-bar listener.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchPane;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.Location2;

public class SearchBrowseBar extends SearchPane {

    public SearchBrowseBar(Context pContext, AVEDocument pDocument, final BrowseBar.BrowseBarListener listener) {

        super(pContext);

        SearchBar.SearchBarImpl searchBarImpl = new SearchBar.SearchBarImpl(pContext, pDocument) {
            @Override
            public void navigateTo(Location2 pLocation) {
                // The pane is closed before navigating, so it is no longer showing when the
                // listener moves to the result's location.
                SearchBrowseBar.this.close();
                listener.onLocationSelected(pLocation, false);
            }

            @Override
            public void highlightResult(SearchResult pResult) {
                // Highlighting does not close the pane.
                listener.onSearchResult(pResult);
            }
        };

        searchBarImpl.setPanel(this);

        setSearchImpl(searchBarImpl);

        // Uses the same 0xcc translucent black as the annotation bar.
        setBackgroundColor(0xcc000000);
    }
}
