package com.ralvavan.dp.kioskwidgets.service.item;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Presenter operations on the store's items (titles).
 */
public interface ItemService {

    /**
     * Loads every title of the store.
     */
    void loadItems(int requestFlags, @NonNull ResultCallback<List<Title>> callback);

    /**
     * Loads one title by its id.
     */
    void loadItem(@NonNull String id, int requestFlags, @NonNull ResultCallback<Title> callback);
}
