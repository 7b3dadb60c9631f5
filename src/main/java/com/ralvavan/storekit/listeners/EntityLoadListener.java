/*
 * Callback for loading store models, singly or as a list; both methods mark the error parameter as
 * non-null, so implementations can read it without a null check.
 */
package com.ralvavan.storekit.listeners;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

public interface EntityLoadListener {

    void onEntityLoaded(StoreModel entity, @NonNull ConnectionError error);

    void onEntitiesLoaded(List<StoreModel> entities, @NonNull ConnectionError error);

}
