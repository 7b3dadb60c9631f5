/*
 * Receives a list of Category2 items, a total count and the error state.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Category2;

import java.util.List;

public interface ItemListCallback {

    /**
     * total is passed separately and need not equal items.size().
     */
    void onItemList(List<Category2> items, int total, ConnectionError error);

}
