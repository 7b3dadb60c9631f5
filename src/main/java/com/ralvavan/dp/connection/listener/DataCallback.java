package com.ralvavan.dp.connection.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ItemInfo;

import java.util.List;

/**
 * Defines a callback for a list of items obtained for two keys.
 */
public interface DataCallback {

	/**
	 * Called for data item.
	 * @param items the resulting item list. May be null.
	 * @param error the error object.
	 */
    void onData(@NonNull String xorKey, @NonNull String key, @Nullable List<ItemInfo> items, @NonNull ConnectionError error);

}
