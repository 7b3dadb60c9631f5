/*
 * Receives incremental category and publication results (counts, totals, pages, batches and
 * removals), each delivered with its own error state.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.Publication2;

import java.util.List;

public interface ItemBatchCallback {

    void onCount(int count, ConnectionError error);

    void onTotal(int count, ConnectionError error);

    /**
     * A page carries both publications and Category2 channels, stamped with an int timestamp.
     */
    void onItemsPage(List<Publication> items, List<Category2> channels, int timestamp, ConnectionError error);

    void onItemsBatch(List<Category2> items, int timestamp, ConnectionError error);

    /**
     * Removed entries arrive as Publication2 records, unlike pages, which carry Publication.
     */
    void onRemoved(List<Publication2> items, List<Category2> channels, int timestamp, ConnectionError error);

}
