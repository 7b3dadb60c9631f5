/*
 * Callback for one page of user data items stored under a remote key.
 */
package com.ralvavan.dp.kioskkit.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.UserData;

import java.util.Collection;

public interface PageListListener {
    /**
     * The error is annotated non-null, so callers check its code rather than test it for null;
     * items may be null.
     */
    void onPageList(@NonNull RemoteUserData.RemoteUserDataKey key,
                    int currentPage,
                    int pagingSize,
                    int totalCount,
                    @NonNull ConnectionError error,
                    @Nullable Collection<UserData> items);
}
