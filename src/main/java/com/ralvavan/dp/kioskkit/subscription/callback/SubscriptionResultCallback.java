package com.ralvavan.dp.kioskkit.subscription.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

/**
 * Callback receiving a title and the error of the request.
 */
public interface SubscriptionResultCallback {

    /**
     * Called once the operation is finished.
     *
     * @param title the title.
     * @param error the connection error.
     */
    void onResult(Title title, ConnectionError error);
}
