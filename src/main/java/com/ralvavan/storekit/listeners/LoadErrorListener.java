/*
 * Callback that tells network failures apart from server failures and signals when loading has
 * finished.
 */
package com.ralvavan.storekit.listeners;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface LoadErrorListener {

    void onNetworkError(@NonNull ConnectionError error);

    void onServerError(@NonNull ConnectionError error);

    void onFinished();
}
