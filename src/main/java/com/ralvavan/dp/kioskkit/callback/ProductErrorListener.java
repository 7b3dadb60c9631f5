package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

/**
 * Error-only callback that identifies the failing product by its Title.
 */
public interface ProductErrorListener {
    /**
     * Callback for product loading error
     * @param product Product for which the error has occurred
     * @param error Error that occurred when tyring to load the product
     */
    void onTitleLoaded(Title product, ConnectionError error);
}
