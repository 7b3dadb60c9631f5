/*
 * Receives one page of remote user data for a key, with its page index, page size, total item
 * count and error state.
 */
package com.ralvavan.dp.connection.listener.result;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserData;

import java.util.Collection;

public interface PagedCallback {

    /**
     * key and error are non-null, but userDataList is nullable, so check it before iterating.
     */
    void onPage(@NonNull RemoteUserData.RemoteUserDataKey key, int pageIndex, int pageSize, int totalItems, @NonNull ConnectionError error, @Nullable Collection<RemoteUserData> userDataList);

}
