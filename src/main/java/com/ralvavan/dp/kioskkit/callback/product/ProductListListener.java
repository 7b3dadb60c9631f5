package com.ralvavan.dp.kioskkit.callback.product;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Titles arrive with a cancelled flag and an error, as in ItemListListener.
 */
public interface ProductListListener {
    /**
     * Callback for titles loading result
     * @param titles List of loaded titles
     */
    void onTitlesLoaded(List<Title> titles, boolean cancelled, ConnectionError error);
}
