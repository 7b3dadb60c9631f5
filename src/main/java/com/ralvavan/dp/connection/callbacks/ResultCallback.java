/*
 * Callback for an asynchronous result: a nullable value, an integer status and a non-null
 * ConnectionError.
 */
package com.ralvavan.dp.connection.callbacks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface ResultCallback<T> {

    void onResult(@Nullable final T result, int status, @NonNull final ConnectionError error);
}
