package com.ralvavan.dp.kioskkit.cache.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem2;

import java.util.List;

/**
 * Listener for category
 */
public interface CategoryListener {

    /**
     * Called with the loaded items
     * @param list the items list
     * @param error the connection error
     */
    void onResult(@NonNull List<FeaturedItem2> list, @Nullable ConnectionError error);
}
