/*
 * Extends the item-list contract with loading of one item, of a title's issues or collection for a
 * relationships value, and a listener for reading history keys.
 */
package com.ralvavan.afdptemplatenextgen.data.contract;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.data.Result;

import java.util.List;

public interface StoreSource extends ItemListSource
{
    interface ItemCallback
    {
        void onItem(Title item, ConnectionError error);
    }

    interface StoreCallback
    {
        /**
         * Results arrive with a remaining count through onResult, and onCompleted reports overall
         * success.
         */
        void onResult(List<Result> items, int remaining, ConnectionError error);
        void onCompleted(boolean success);
    }
    
    void loadItem(String id, ItemCallback callback);
    void loadIssues(String id, int relationships, StoreCallback callback);
    void loadCollection(String id, int relationships, StoreCallback callback);
    void setListener(ReadingHistory.KeysCallback readingHistoryCallback);
}
