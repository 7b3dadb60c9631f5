package com.ralvavan.storekit.view.listview;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.details.items.CellItem;

import java.util.List;

/**
 * What a list header shows: the title, whether "see all" is offered, the cells of the list (null
 * keeps the current ones) and the error of the load. The unique id keeps each horizontal list's
 * own scroll position.
 */
public class StoreKitGenericListHeaderModel {

    private final String uniqueId;
    private final String title;
    private final boolean seeAllVisible;
    private final List<CellItem> items;
    private final ConnectionError error;

    public StoreKitGenericListHeaderModel(String uniqueId, String title, boolean seeAllVisible,
                                          List<CellItem> items, ConnectionError error) {
        this.uniqueId = uniqueId;
        this.title = title;
        this.seeAllVisible = seeAllVisible;
        this.items = items;
        this.error = error;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSeeAllVisible() {
        return seeAllVisible;
    }

    public List<CellItem> getItems() {
        return items;
    }

    public ConnectionError getError() {
        return error;
    }
}
