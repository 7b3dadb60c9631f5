/*
 * Pushes a newly built list of Result cells into a StoreKitListBuilder and always puts the
 * optional header cell first. When a load produced no cells, updateWithError chooses between three
 * outcomes: show the error, show a no-content cell beneath the header, or leave the current list
 * untouched.
 */
package com.ralvavan.storekit.view.detailview;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.view.generic.NoContentModel;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

class CellListUpdater {

    static void update(StoreKitListBuilder<Result> list, List<Result> listItems, Result headerCell) {
        // This changes the caller's list: the header goes in at index 0 so it renders above every
        // other cell.
        if (headerCell != null)
            listItems.add(0, headerCell);

        list.updateItems(listItems);
        list.hideNoContent();
    }

    // With no new items, shows the error (or a no-content cell under the header) unless other items are already listed
    static void updateWithError(StoreKitListBuilder<Result> list, List<Result> listItems, Result headerCell, ConnectionError error) {
        if (listItems.isEmpty()) {
            // These are the cells already shown, not counting the header, so a list holding only
            // the header counts as empty.
            Collection<Result> items = CollectionUtils.subtract(list.getItems(), Collections.singletonList(headerCell));
            // When there is no error, an empty result still replaces any listed items; keeping
            // existing items applies only to a real error.
            if (ConnectionError.isNoError(error) || items.isEmpty()) {
                if (headerCell == null) {
                    list.showError(error);
                } else {
                    // view type 4: no-content cell
                    listItems.add(new Result(null, new NoContentModel(error), 4));
                    update(list, listItems, headerCell);
                }
            }
        } else {
            update(list, listItems, headerCell);
        }
    }
}
