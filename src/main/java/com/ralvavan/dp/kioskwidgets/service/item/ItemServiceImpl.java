/*
 * Implements ItemService by delegating both loads to one TitleRepository built from the context.
 * Request flags and the callback pass through unchanged, so results and errors reach the caller
 * however the repository reports them.
 */
package com.ralvavan.dp.kioskwidgets.service.item;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.titles.TitleRepository;

import java.util.List;

/**
 * ItemService over the kiosk's title repository (cache first, then the server).
 */
public class ItemServiceImpl implements ItemService {

    private final TitleRepository titleRepository;

    public ItemServiceImpl(Context context) {
        titleRepository = new TitleRepository(context);
    }

    /**
     * Both zero arguments go to fetchTitles as they are; this method adds no paging or filtering
     * of its own.
     */
    @Override
    public void loadItems(int requestFlags, @NonNull ResultCallback<List<Title>> callback) {
        // A limit of 0 means no limit.
        titleRepository.fetchTitles(requestFlags, 0, 0, callback);
    }

    @Override
    public void loadItem(@NonNull String id, int requestFlags, @NonNull ResultCallback<Title> callback) {
        // The id is passed without any check, so an empty id reaches the repository as is.
        titleRepository.fetchTitle(id, requestFlags, callback);
    }
}
