/*
 * Loads the title list through an ItemService built on the application instance, and passes each
 * result, remaining count and error on to the caller unchanged.
 */
package com.ralvavan.afdptemplatenextgen.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.ItemListSource;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.service.item.ItemService;
import com.ralvavan.dp.kioskwidgets.service.item.ItemServiceImpl;

import java.util.List;

public class ItemListRepository implements ItemListSource
{
    private ItemService itemService;

    public ItemListRepository()
    {
        // Built from the application singleton, so this repository needs no context of its own.
        itemService = new ItemServiceImpl(NextGenApplication.getNextGenInstance());
    }

    @Override
    public void loadItems(final ItemListCallback callback)
    {
        itemService.loadItems(259, new ResultCallback<List<Title>>()
        {

            @Override
            public void onResult(@Nullable List<Title> result, int remaining, @NonNull ConnectionError error)
            {
                // A null callback is allowed; results are then dropped.
                if (callback != null)
                {
                    callback.onItems(result, remaining, error);
                }
            }
        });
    }
}
