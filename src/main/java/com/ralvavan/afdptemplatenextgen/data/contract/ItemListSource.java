/*
 * Declares loading of the title list, answered with the titles, a remaining count and an error.
 */
package com.ralvavan.afdptemplatenextgen.data.contract;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface ItemListSource
{
    interface ItemListCallback
    {
        void onItems(List<Title> titles, int remaining, ConnectionError error);
    }
    void loadItems(ItemListCallback callback);
}
